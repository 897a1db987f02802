/*
 * Hosts the registration and password-recovery steps as fragments in one container, starting from
 * the fragment named by the "fragment" extra. It moves between numbered steps 1 to 9 through
 * switchFragment(int). Each step's fragment is created on first use and afterwards hidden or shown
 * rather than rebuilt, and currentFragment records which one is visible. onKeyDown maps the back
 * key from each step to its previous step, and closes the activity from the first step or from any
 * fragment it does not list. Phone, parent password and child account values are kept in fields
 * with public getters and setters.
 */
package com.mireto.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.BackPWDGeneralFragment;
import com.mireto.common.fragment.RegisterGeneralFragment;
import com.mireto.common.fragment.RegisterLoginFragment;
import com.mireto.common.fragment.RegisterPGFragment;
import com.mireto.common.fragment.RegisterPGIdentifyFragment;
import com.mireto.common.fragment.RegisterPGWayFragment;
import com.mireto.common.fragment.RegisterPInfoFragment;
import com.mireto.common.fragment.RegisterStudentFragment;
import com.mireto.common.fragment.RegisterTeaConfirmFragment;
import com.mireto.common.fragment.RegisterTeaPhoneFragment;

/**
 * 类名称: RegisterActivity<br/>
 * 类描述: 注册<br/>
 */
public class RegisterActivity extends BaseActivity {
    Fragment changeFragment;// 中介
    private RegisterGeneralFragment registerGeneralFragment;
    private RegisterStudentFragment registerStudentFragment;
    private RegisterPGWayFragment registerPGWayFragment;
    private RegisterPGFragment registerPGFragment;
    private RegisterLoginFragment registerLoginFragment;
    private RegisterPGIdentifyFragment registerPGIdentifyFragment;
    private RegisterPInfoFragment registerPInfoFragment;

    /**
     * Fragments for the teacher path, steps 8 and 9.
     */
    private RegisterTeaPhoneFragment registerTeaPhoneFragment;
    private RegisterTeaConfirmFragment registerTeaConfirmFragment;

    /**
     * Visible step: switchFragment hides it before showing the next, and onKeyDown dispatches on
     * its type. switchFragment(int) does nothing while it is null.
     */
    private Fragment currentFragment;
    /**
     * Name from the "fragment" extra; loadFragment recognises "RegisterGeneralFragment" and
     * "BackPWDGeneralFragment".
     */
    private String frgName;
    /**
     * Static, so every instance shares the value and it stays for the life of the process unless
     * it is reassigned.
     */
    public static String inviCode = "";

    private String phone;// 手机号
    private String parentPwd;// 密码（家长）
    private String childBxId;// 子女账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The start fragment is placed with replace and no tag, unlike the tagged fragments added
        // later.
        ft.replace(R.id.edu_content, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Steps 1 to 9 map to one fragment each, with tags "A" to "I". Step 1 reuses the start
     * fragment when it is a RegisterGeneralFragment. When the start was BackPWDGeneralFragment,
     * step 1 creates a new general fragment, because that start fragment is not one. Any other
     * number does nothing.
     */
    public void switchFragment(int position) {
        if (currentFragment != null) {
            switch (position) {
                case 1:
                    if (registerGeneralFragment == null) {
                        if (changeFragment instanceof RegisterGeneralFragment) {
                            registerGeneralFragment = (RegisterGeneralFragment) changeFragment;
                        } else {
                            registerGeneralFragment = new RegisterGeneralFragment();
                        }
                    }
                    switchFragment(registerGeneralFragment, "A");
                    break;
                case 2:
                    if (registerStudentFragment == null) {
                        registerStudentFragment = new RegisterStudentFragment();
                    }
                    switchFragment(registerStudentFragment, "B");
                    break;
                case 3:
                    if (registerPGWayFragment == null) {
                        registerPGWayFragment = new RegisterPGWayFragment();
                    }
                    switchFragment(registerPGWayFragment, "C");
                    break;
                case 4:
                    if (registerLoginFragment == null) {
                        registerLoginFragment = new RegisterLoginFragment();
                    }
                    switchFragment(registerLoginFragment, "D");
                    break;
                case 5:
                    if (registerPGFragment == null) {
                        registerPGFragment = new RegisterPGFragment();
                    }
                    switchFragment(registerPGFragment, "E");
                    break;
                case 6:
                    if (registerPGIdentifyFragment == null) {
                        registerPGIdentifyFragment = new RegisterPGIdentifyFragment();
                    }
                    switchFragment(registerPGIdentifyFragment, "F");
                    break;
                case 7:
                    if (registerPInfoFragment == null) {
                        registerPInfoFragment = new RegisterPInfoFragment();
                    }
                    switchFragment(registerPInfoFragment, "G");
                    break;

                case 8:
                    if (registerTeaPhoneFragment == null) {
                        registerTeaPhoneFragment = new RegisterTeaPhoneFragment();
                    }
                    switchFragment(registerTeaPhoneFragment, "H");
                    break;
                case 9:
                    if (registerTeaConfirmFragment == null) {
                        registerTeaConfirmFragment = new RegisterTeaConfirmFragment();
                    }
                    switchFragment(registerTeaConfirmFragment, "I");
                    break;
            }
        }
    }

    private void loadFragment() {
        // 注册界面
        if (changeFragment == null) {
            // currentFragment is set only when one of the two names matches.
            if (TextUtils.equals(frgName, "RegisterGeneralFragment")) {
                changeFragment = new RegisterGeneralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "BackPWDGeneralFragment")) {
                // 忘记密码
                changeFragment = new BackPWDGeneralFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    /**
     * Adds the fragment under its tag the first time; if it is already added or the tag is taken,
     * it shows the fragment again instead. In both cases the current fragment is hidden and the
     * new one becomes current.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // 提交事务,让fragment变成isAdded
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            // commitAllowingStateLoss commits even after state has been saved, so the switch can
            // be lost if that state is later restored.
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    /**
     * Back routes: parent path 7→6→5→4→3→1, teacher path 9→8→1, student 2→1. The general step
     * finishes the activity, and so does any fragment not listed, such as the password-recovery
     * start. Every back key-down is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof RegisterGeneralFragment) {
                finish();
            } else if (currentFragment instanceof RegisterStudentFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof RegisterPGWayFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof RegisterTeaPhoneFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof RegisterLoginFragment) {
                switchFragment(3);
            } else if (currentFragment instanceof RegisterPGFragment) {
                switchFragment(4);
            } else if (currentFragment instanceof RegisterPGIdentifyFragment) {
                switchFragment(5);
            } else if (currentFragment instanceof RegisterPInfoFragment) {
                switchFragment(6);
            } else if (currentFragment instanceof RegisterTeaConfirmFragment) {
                switchFragment(8);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getParentPwd() {
        return parentPwd;
    }

    public void setParentPwd(String parentPwd) {
        this.parentPwd = parentPwd;
    }

    public String getChildBxId() {
        return childBxId;
    }

    public void setChildBxId(String childBxId) {
        this.childBxId = childBxId;
    }
}
