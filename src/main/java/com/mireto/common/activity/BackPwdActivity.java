/*
 * Runs the forgot-password flow as one activity that swaps four screens inside edu_content.
 * onCreate reads the "fragment" extra, and loadFragment installs the first screen with replace.
 * After that, switchFragment(int) hides the current screen and then either adds or shows the
 * target. Each target is created lazily once and reused. Phone, code, child id and role name are
 * held on the activity with public accessors, so they persist across screen switches. The back key
 * sends every sub-screen to the general screen and closes the activity from the general screen.
 */
package com.mireto.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.BackPWDGeneralFragment;
import com.mireto.common.fragment.BackPWDIdentifyFragment;
import com.mireto.common.fragment.BackPWDParentFragment;
import com.mireto.common.fragment.ResetPWDFragment;

/**
 * 忘记密码页面
 */
public class BackPwdActivity extends BaseActivity{


    private BackPWDGeneralFragment backPWDGeneralFragment;//忘记密码主页面
    private BackPWDParentFragment backPWDParentFragment;//家长输入页面
    private ResetPWDFragment resetPWDFragment;//重置密码页面
    private BackPWDIdentifyFragment backPWDIdentifyFragment;//输入验证码
    /**
     * Only the value "BackPWDGeneralFragment" makes loadFragment create a fragment.
     */
    private String frgName;//加载的Fragment名
    /**
     * Action 1 reuses this instance, so the general screen placed by replace is never added a
     * second time.
     */
    Fragment changeFragment;//初始加载的Fragment
    /**
     * This is the screen hidden by the next switch, and switchFragment(int) does nothing while it
     * is null.
     */
    private Fragment currentFragment;//当前Fragment

    private String phone;
    private String code;
    //孩子绑定ID
    private String childBxId;
    //角色类型
    private String roleName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();

    }

    /*切换fragment*/
    public void switchFragment(int action) {
        if (currentFragment != null) {

            // Action codes are 1 general, 2 parent input, 3 reset password and 4 verification
            // code; any other value is ignored.
            switch (action) {
                case 1:
                    if (backPWDGeneralFragment == null) {
                        // When the activity started on the general screen, that instance is reused
                        // instead of building a second one.
                        if(changeFragment instanceof BackPWDGeneralFragment){
                            backPWDGeneralFragment = (BackPWDGeneralFragment) changeFragment;
                        } else {
                            backPWDGeneralFragment = new BackPWDGeneralFragment();
                        }
                    }
                    switchFragment(backPWDGeneralFragment, "A");
                    break;
                case 2:
                    if (backPWDParentFragment == null) {
                        backPWDParentFragment = new BackPWDParentFragment();

                    }
                    switchFragment(backPWDParentFragment, "B");
                    break;
                case 3:
                    if (resetPWDFragment == null) {
                        resetPWDFragment = new ResetPWDFragment();

                    }
                    switchFragment(resetPWDFragment, "C");
                    break;
                case 4:
                    if (backPWDIdentifyFragment == null) {
                        backPWDIdentifyFragment = new BackPWDIdentifyFragment();

                    }
                    switchFragment(backPWDIdentifyFragment, "D");
                    break;
            }

        }
    }

    /**
     * Each screen has a fixed tag from "A" to "D", so findFragmentByTag can tell whether it is
     * already in the manager.
     */
    private void switchFragment(Fragment to, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment is added only if it is neither added nor registered under its tag;
        // otherwise it is already in the container and only needs showing. For example, the first
        // switch to action 2 adds the parent screen, and a later switch to 2 shows the same
        // instance.
        if (!to.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Flushes earlier commits, such as the initial replace, so they are applied before
            // this transaction runs.
            getSupportFragmentManager().executePendingTransactions();
            // Committing with state loss allowed lets a switch go ahead even after the activity
            // state has been saved, but then the change is not restored.
            transaction.hide(currentFragment).add(R.id.edu_content, to, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(to).commitAllowingStateLoss();
        }

        // Recorded so that the next switch and the back key act on this screen.
        currentFragment = to;
    }

    /*加载Fragment*/
    private void loadFragment() {
        // The general screen is created only for the matching extra, and the same object becomes
        // currentFragment so later switches can hide it.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "BackPWDGeneralFragment")) {
                changeFragment = new BackPWDGeneralFragment();
                currentFragment = changeFragment;
            }
        }
        // Replace clears anything already in edu_content before the first screen goes in.
        changeFragment(changeFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is handled here, and returning true marks the event as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The general screen and any unrecognised fragment close the activity, while all three
            // sub-screens return to the general screen rather than to the previous one.
            if(currentFragment instanceof BackPWDGeneralFragment){
                finish();
            } else if(currentFragment instanceof BackPWDParentFragment){
                switchFragment(1);
            } else if(currentFragment instanceof ResetPWDFragment){
                switchFragment(1);
            } else if(currentFragment instanceof BackPWDIdentifyFragment){
                switchFragment(1);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 用指定的Fragment替换主页内容
     */
    private void changeFragment(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getChildBxId() {
        return childBxId;
    }

    public void setChildBxId(String childBxId) {
        this.childBxId = childBxId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

}
