/*
 * Shows one agent fragment full-screen, chosen by the "fragment" string extra of the launching
 * intent. At creation, loadFragment matches that name to AgentCountChildFragment or
 * AgentStatisFragment and replaces the container with it. Afterwards, switchFragment(int) can open
 * a count child page by hiding the current fragment and adding or showing the new one. Hosted
 * fragments can read the launch intent through getDataIntent.
 */
package com.mireto.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.manager.fragment.AgentCountChildFragment;
import com.mireto.manager.fragment.AgentStatisFragment;

public class AgentCommonActivity extends BaseActivity {
    /**
     * Holds the value of the "fragment" extra; only the two fragment class names tested in
     * loadFragment select a page.
     */
    private String frgName;
    private AgentCountChildFragment agentCountChildFragment;
    private AgentStatisFragment agentStatisFragment;


    Fragment changeFragment;
    /**
     * The fragment now visible, which the next switch hides; it is set by loadFragment and updated
     * after each switch.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    public Intent getDataIntent(){
        return getIntent();
    }

/**
     * 在当前页面内切换fragment
     * @param index 1 二级页
     */
    public void switchFragment(int index) {
        // Does nothing until loadFragment has set currentFragment, and any index other than 1 is
        // ignored.
        if (currentFragment != null) {
            switch (index) {
                case 1:
                    if (agentCountChildFragment == null) {
                        agentCountChildFragment = new AgentCountChildFragment();
                    }
                    switchFragment(agentCountChildFragment, "A");
                    break;
            }
        }
 }

    private void loadFragment() {
        // The page is built only while changeFragment is still null, so calling this again reuses
        // the fragment created the first time.
        if(changeFragment == null){
            if (TextUtils.equals(frgName, "AgentCountChildFragment")) {
                changeFragment = new AgentCountChildFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "AgentStatisFragment")){
                changeFragment = new AgentStatisFragment();
                currentFragment = changeFragment;
            }
        }

        changeFragment(changeFragment);


    }

    private void changeFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.edu_content, fragment);
        // Committing with state loss allowed avoids an exception when the commit comes after the
        // activity's state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        //判断fragment是否已添加
        if (!fragment.isAdded() && supportFragmentManager.findFragmentByTag(tag) == null) {
            supportFragmentManager.executePendingTransactions();
            //一个transaction只能commit一次
            fragmentTransaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            supportFragmentManager.executePendingTransactions();
            //一个transaction只能commit一次
            fragmentTransaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }

        // Updated after the commit so that the next switch hides this fragment.
        currentFragment = fragment;

    }
}
