/*
 * Hosts a multi-step flow of fragments in a single container and keeps the chosen area id, school
 * id, school name and flags behind public getters and setters. onCreate reads the "fragment" and
 * "flag" extras, and loadFragment then places the start fragment with a replace. Later steps go
 * through switchFragment(int), which creates the fragment for a step number on first use, hides
 * the current fragment, and adds or shows the next one. currentFragment tracks the visible step,
 * and onKeyDown maps the back key from it to an earlier step.
 */
package com.mireto.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.SearchSchoolFragment;
import com.mireto.common.fragment.SetCityFragment;
import com.mireto.common.fragment.SetSchoolFragment;
import com.mireto.common.fragment.StuNJClassFragment;
import com.mireto.common.fragment.TeaNJClassFragment;

public class ProcessActivity extends BaseActivity {

    // 设置所在城市的Fragment
    private SetCityFragment setCityFragment;
    // 启动时加载的Fragment
    Fragment changeFragment;
    // 设置所在学校的Fragment
    private SetSchoolFragment setSchoolFragment;
    // 搜索学校的Fragment
    private SearchSchoolFragment searchSchoolFragment;
    // 选择年级班级的Fragment
    private StuNJClassFragment setNJClassFragment;
    /**
     * Fragment for step 5, the teacher class step.
     */
    private TeaNJClassFragment teaNJClassFragment;
    private boolean isTest;
    /**
     * Visible step: switchFragment hides it before showing the next, and onKeyDown dispatches on
     * its type. switchFragment(int) does nothing while it is null, which holds unless loadFragment
     * created the start fragment.
     */
    private Fragment currentFragment;
    /**
     * Name from the "fragment" extra; loadFragment recognises only "SetCityFragment".
     */
    private String frgName;
    // 选择区域id
    private String areaId;
    private String schoolName;
    // 选择学校id
    private String schoolId;
    /**
     * Decides where back goes from either class step: true returns to step 2 (set school), false
     * to step 3 (search school).
     */
    private boolean isSet;
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        // Read before loadFragment so the value is ready once fragments start; it defaults to
        // false when the extra is absent.
        flag = getIntent().getBooleanExtra("flag", false);
        loadFragment();
    }

    /**
     * <p>获取启动ProcessActivity的Intent</p>
     */
    public Intent getDataIntent() {
        return getIntent();
    }


    /**
     * Maps steps 1 to 5 to fragments, creating each on first use and reusing it afterwards, so a
     * hidden step keeps its state when revisited. Step 1 reuses the start fragment when it is a
     * SetCityFragment rather than adding a second city fragment. Any other number does nothing.
     */
    public void switchFragment(int state) {
        if (currentFragment != null) {
            switch (state) {
                case 1:
                    if (setCityFragment == null) {
                        if (changeFragment instanceof SetCityFragment) {
                            setCityFragment = (SetCityFragment) changeFragment;
                        } else {
                            setCityFragment = new SetCityFragment();
                        }
                    }
                    switchFragment(setCityFragment, "A");
                    break;
                case 2:
                    if (setSchoolFragment == null) {
                        setSchoolFragment = new SetSchoolFragment();
                    }
                    switchFragment(setSchoolFragment, "B");
                    break;
                case 3:
                    if (searchSchoolFragment == null) {
                        searchSchoolFragment = new SearchSchoolFragment();
                    }
                    switchFragment(searchSchoolFragment, "C");
                    break;
                case 4:
                    if (setNJClassFragment == null) {
                        setNJClassFragment = new StuNJClassFragment();
                    }
                    switchFragment(setNJClassFragment, "D");
                    break;
                case 5:// 设置老师班级
                    if (teaNJClassFragment == null) {
                        teaNJClassFragment = new TeaNJClassFragment();
                    }
                    switchFragment(teaNJClassFragment, "D");

                    break;
            }
        }
    }

    private void loadFragment() {
        if (changeFragment == null) {
            // The start fragment is made only for the "SetCityFragment" name, and it also becomes
            // currentFragment so that later switches have something to hide.
            if (TextUtils.equals(frgName, "SetCityFragment")) {
                changeFragment = new SetCityFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The start fragment goes in with replace and no tag; later steps are added with tags by
        // switchFragment.
        ft.replace(R.id.edu_content, fragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Adds the fragment under its tag the first time; if it is already added or the tag is already
     * taken, it shows the fragment again instead. In both cases the current fragment is hidden and
     * the new one becomes current.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // 提交事务
            getSupportFragmentManager().executePendingTransactions();
            // commitAllowingStateLoss lets the switch commit even after the activity's state has
            // been saved, at the cost of losing it if that state is restored.
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back on the city step is delegated to the fragment's onkeydown, the school and
            // search steps go back to the city step, and the class steps go to step 2 or 3
            // depending on isSet.
            if (currentFragment instanceof SetCityFragment) {
                SetCityFragment frg = (SetCityFragment) currentFragment;
                frg.onkeydown();
            } else if (currentFragment instanceof SetSchoolFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof SearchSchoolFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof StuNJClassFragment) {
                if (isSet) {
                    switchFragment(2);
                } else {
                    switchFragment(3);
                }

            } else if (currentFragment instanceof TeaNJClassFragment) {
                if (isSet) {
                    switchFragment(2);
                } else {
                    switchFragment(3);
                }
            }
            // Every back key-down is consumed, so the activity's default back action never runs
            // from this method.
            return true;
        }
        return false;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public boolean isSet() {
        return isSet;
    }

    public void setSet(boolean set) {
        isSet = set;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isFlag() {
        return flag;
    }
}
