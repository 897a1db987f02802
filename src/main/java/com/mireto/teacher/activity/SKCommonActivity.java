/*
 * Hosts one of two fragments in a single container, chosen by the "fragment" intent extra. It
 * keeps the book id and classroom id from the intent so they can be read through getters. The
 * fragment is placed once, when the screen is created.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.fragment.shouke.SKFileTxtFragment;
import com.mireto.teacher.fragment.shouke.SKGeneralFragment;

public class SKCommonActivity extends BaseActivity{


    /**
     * The fragment built from the extra; after loading, currentFragment points to the same
     * instance.
     */
    Fragment changeFragment;
    private Fragment currentFragment;
    private String frgName;
    private String bookId,classRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        bookId = getIntent().getStringExtra("bookId");
        classRoomId = getIntent().getStringExtra("classRoomId");
        loadFragment();
    }

    public void switchFragment(int type) {
        if (currentFragment == null) {
            return;
        } else {
            switch (type) {
                case 1:
                    break;

            }
        }

    }

    /**
     * Only the names SKGeneralFragment and SKFileTxtFragment produce a fragment. Any other or
     * missing extra leaves the container empty and both fields null.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "SKGeneralFragment")) {
                changeFragment = new SKGeneralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SKFileTxtFragment")) {
                changeFragment = new SKFileTxtFragment();
                currentFragment = changeFragment;
            }
        }

        if (changeFragment != null) {
            changeFragment(changeFragment);
        }

    }


    /**
     * Replaces the container content. commitAllowingStateLoss lets the commit happen even after
     * state was saved, but the change is lost on restore.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.edu_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment targetFragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (!targetFragment.isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.edu_content, targetFragment).commit();
        } else {
            fragmentTransaction.hide(currentFragment).show(targetFragment).commit();
        }
        currentFragment = targetFragment;
    }


    /**
     * Both ids are read once in onCreate and are null when the matching extra is absent.
     */
    public String getBookId() {
        return bookId;
    }

    public String getClassRoomId() {
        return classRoomId;
    }
}
