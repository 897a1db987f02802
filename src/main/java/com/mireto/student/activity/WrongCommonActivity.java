/*
 * Hosts one student fragment chosen by the "fragment" launch extra ("WrongListFragment" or
 * "AverageListFragment") in the shared edu_content container. It keeps the "subject" and "type"
 * extras so hosted fragments can read them through the getters. switchFragment can later hide the
 * current fragment and add or show a WrongListFragment.
 */
package com.mireto.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.student.fragment.AverageListFragment;
import com.mireto.student.fragment.WrongListFragment;

public class WrongCommonActivity extends BaseActivity {

    private String frgName;
    Fragment changeFragment;
    private Fragment currentFragment;
    private WrongListFragment wrongListFragment;
    private String subject;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        subject = getIntent().getStringExtra("subject");
        // The type defaults to 0 when the extra is absent.
        type = getIntent().getIntExtra("type",0);
        loadFragment();

    }


    public Intent getDataIntent() {
        return getIntent();
    }



    public void switchFragment(int position) {
        if (currentFragment != null) {
            // Only position 1 is handled, and only after loadFragment has set currentFragment. The
            // WrongListFragment is created on first use and reused afterwards.
            if (position == 1) {
                if (wrongListFragment == null) {
                    wrongListFragment = new WrongListFragment();
                }
                switchFragment(wrongListFragment, "A");
            }
        }
    }



    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
        // The first switch adds the fragment under its tag; later switches only show it. Either
        // way the current fragment is hidden, not removed, so its state survives.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // 隐藏当前的fragment，add下一个到Activity中
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment)
                    .add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            // 隐藏当前的fragment，显示下一个
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment)
                    .show(fragment).commitAllowingStateLoss();
        }
        // Updated after the commit, so the next switch hides this fragment.
        currentFragment = fragment;
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace drops whatever fragment the container already held before adding this one.
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }


    private void loadFragment() {
        // The first call builds the fragment named by the extra. Any later call reuses the same
        // instance.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "WrongListFragment")) {
                changeFragment = new WrongListFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "AverageListFragment")){
                changeFragment = new AverageListFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player instance when this screen is destroyed.
        if(InstancePlayer.getInstance()!=null){
            InstancePlayer.getInstance().release();
        }
    }

    public int getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }
}
