/*
 * Hosts school-related fragments in one container and navigates among them. onCreate reads the
 * "fragment" extra and loadFragment puts the matching initial fragment into edu_content with a
 * replace. Later switchFragment(int) moves between the general, search and class fragments by
 * hiding the visible one and adding or showing the target under a fixed tag. The back key walks
 * back through that navigation. The selected CheckEntity and class list are kept here so the
 * hosted fragments can share them through the getters and setters.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.TeaClassInfo;
import com.mireto.teacher.fragment.ScNJClassFragment;
import com.mireto.teacher.fragment.SchoolGenralFragment;
import com.mireto.teacher.fragment.SchoolSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SchoolExActivity extends BaseActivity {

    /**
     * The fragment now visible in edu_content; the back key and the hide step of each switch both
     * read it, so every switch must update it.
     */
    private Fragment currentFragment;
    private SchoolGenralFragment schoolGenralFragment;
    private SchoolSearchFragment schoolSearchFragment;
    private ScNJClassFragment scNJClassFragment;
    private String frgName;
    /**
     * The fragment made at launch; switchFragment(1) reuses it when it is a SchoolGenralFragment,
     * so a second general fragment is not added beside it.
     */
    Fragment changeFragment;
    private CheckEntity target;
    /**
     * Starts as an empty list, so getClassList returns a list until setClassList replaces it,
     * possibly with null.
     */
    private List<TeaClassInfo> classList=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    public Intent getDataIntent() {
        return getIntent();
    }

    /**
     * Types 1, 2 and 3 map to the general, search and class fragments, each created lazily once
     * and then cached; any other type does nothing. The currentFragment check keeps hide() in the
     * two-argument overload from getting null, which happens when the launch extra matched no
     * known name.
     */
    public void switchFragment(int type) {
        if (currentFragment != null) {
            switch (type) {
                case 1:
                    if (schoolGenralFragment == null) {
                        if (changeFragment instanceof SchoolGenralFragment) {
                            schoolGenralFragment = (SchoolGenralFragment) changeFragment;
                        } else {
                            schoolGenralFragment = new SchoolGenralFragment();
                        }
                    }
                    switchFragment(schoolGenralFragment, "A");
                    break;
                case 2:
                    if (schoolSearchFragment == null) {
                        schoolSearchFragment = new SchoolSearchFragment();
                    }
                    switchFragment(schoolSearchFragment, "B");
                    break;
                case 3:
                    if (scNJClassFragment == null) {
                        scNJClassFragment = new ScNJClassFragment();
                    }
                    switchFragment(scNJClassFragment, "C");
                    break;
            }
        }
    }

    /**
     * Only the names "SchoolGenralFragment" and "ScNJClassFragment" create a fragment, and that
     * fragment also becomes currentFragment.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "SchoolGenralFragment")) {
                changeFragment = new SchoolGenralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "ScNJClassFragment")) {
                changeFragment = new ScNJClassFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from search returns to the general fragment, the class fragment handles back
        // itself, and any other screen closes the activity; back is always consumed, and other
        // keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof SchoolSearchFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof ScNJClassFragment) {
                ((ScNJClassFragment) currentFragment).onKeyDown();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment under its tag only when it is neither added nor found by that tag, and
     * otherwise just shows it. In both cases the old fragment is hidden, not removed, so it keeps
     * its state. Pending transactions are flushed before this one is committed.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }



    public CheckEntity getTarget() {
        return target;
    }

    public void setTarget(CheckEntity target) {
        this.target = target;
    }

    public List<TeaClassInfo> getClassList() {
        return classList;
    }

    public void setClassList(List<TeaClassInfo> classList) {
        this.classList = classList;
    }
}
