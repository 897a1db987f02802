/*
 * Hosts the settings screens in the edu_content container, starting with the fragment named by the
 * "fragment" intent extra and moving between screens by numeric code. loadFragment places the
 * first one with a replace and also stores it in its own field, so a later switch to that code
 * reuses the loaded instance. switchFragment(int) lazily creates the rest.
 * switchFragment(Fragment, String) hides the current one and adds or shows the target under a
 * one-letter tag. onKeyDown maps back to these codes, and activity results are forwarded to the
 * about screen.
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
import com.mireto.parent.fragment.BindChildFragment;
import com.mireto.parent.fragment.ChildListFragment;
import com.mireto.teacher.fragment.MeSettingFragment;
import com.mireto.teacher.fragment.ModifyPwdFragment;
import com.mireto.teacher.fragment.SettingAboutFragment;
import com.mireto.teacher.fragment.SettingAccountFragment;
import com.mireto.teacher.fragment.SettingCancleFragment;
import com.mireto.teacher.fragment.SettingNoticeFragment;
import com.mireto.teacher.fragment.SettingThemeFragment;

public class MeSettingActivity extends BaseActivity{

    private Fragment currentFragment;
    private MeSettingFragment meSettingFragment;
    private SettingAccountFragment settingAccountFragment;
    private ModifyPwdFragment modifyPwdFragment;
    private SettingNoticeFragment settingNoticeFragment;
    private SettingAboutFragment settingAboutFragment;
    private SettingThemeFragment settingThemeFragment;
    private SettingCancleFragment settingCancleFragment;
    private ChildListFragment childListFragment;
    private BindChildFragment bindChildFragment;
    private String frgName;

    public boolean isNeed() {
        return need;
    }

    /**
     * Set from the "need" extra. When true, back on ModifyPwdFragment closes the activity instead
     * of returning to the account screen.
     */
    private boolean need;

    public void setNeed(boolean need) {
        this.need = need;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        this.frgName = getIntent().getStringExtra("fragment");
        this.need = getIntent().getBooleanExtra("need",false);
        loadFragment();


    }

    /**
     * Codes 1 to 9 each lazily create one settings fragment and keep it, so repeated switches
     * reuse the same instance. Other codes do nothing, and so does every code until loadFragment
     * has placed a fragment.
     */
    public void switchFragment(int layoutId) {
        if (currentFragment != null) {
            switch (layoutId) {
                case 1:
                    if(meSettingFragment == null){
                        meSettingFragment = new MeSettingFragment();
                    }
                    switchFragment(meSettingFragment,"A");
                    break;
                case 2:
                    if(settingAccountFragment == null){
                        settingAccountFragment = new SettingAccountFragment();
                    }
                    switchFragment(settingAccountFragment,"B");
                    break;
                case 3:
                    if(modifyPwdFragment == null){
                        modifyPwdFragment = new ModifyPwdFragment();
                    }
                    switchFragment(modifyPwdFragment,"C");
                    break;
                case 4:
                    if(settingNoticeFragment == null){
                        settingNoticeFragment = new SettingNoticeFragment();
                    }
                    switchFragment(settingNoticeFragment,"D");
                    break;
                case 5:
                    if(settingAboutFragment == null){
                        settingAboutFragment = new SettingAboutFragment();
                    }
                    switchFragment(settingAboutFragment,"E");
                    break;
                case 6:
                    if(settingThemeFragment == null){
                        settingThemeFragment = new SettingThemeFragment();
                    }
                    switchFragment(settingThemeFragment,"F");
                    break;
                case 7:
                    if(bindChildFragment== null){
                        bindChildFragment = new BindChildFragment();
                    }
                    switchFragment(bindChildFragment,"G");
                    break;
                case 8:
                    if(childListFragment== null){
                        childListFragment = new ChildListFragment();
                    }
                    switchFragment(childListFragment,"H");
                    break;
                case 9:
                    if(settingCancleFragment== null){
                        settingCancleFragment = new SettingCancleFragment();
                    }
                    switchFragment(settingCancleFragment,"I");
                    break;
                default:
                    break;
            }
        }
    }

    Fragment changeFragment;
    /**
     * Creates the fragment named by frgName once and stores it in its own field; an unknown or
     * null name leaves currentFragment null and places nothing. Example: "ChildListFragment" sets
     * childListFragment. After code 7 adds BindChildFragment under "G", back's code 8 finds
     * childListFragment already added and only shows it.
     */
    private void loadFragment() {
        if(changeFragment == null){
            if(TextUtils.equals(frgName, "MeSettingFragment")){
                meSettingFragment = new MeSettingFragment();
                changeFragment = meSettingFragment;
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"ChildListFragment")){
                childListFragment = new ChildListFragment();
                changeFragment = childListFragment;
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"BindChildFragment")){
                bindChildFragment = new BindChildFragment();
                changeFragment = bindChildFragment;
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"ModifyPwdFragment")){
                modifyPwdFragment = new ModifyPwdFragment();
                changeFragment = modifyPwdFragment;
                currentFragment = changeFragment;
            }
        }
        if (changeFragment != null) {
            changeFragment(changeFragment);
        }
    }

    /**
     * Places the first fragment without a tag. commitAllowingStateLoss avoids an exception if
     * state was already saved.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Hidden fragments stay attached, so going back shows them with their state. The loaded
     * fragment has no tag, so isAdded is what sends its code to the show branch instead of adding
     * it twice.
     */
    private void switchFragment(Fragment targetFragment,String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!targetFragment.isAdded()
                && getSupportFragmentManager().findFragmentByTag(tag)== null){
            // Runs queued commits, such as the initial replace, before this transaction is queued.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment)
                    .add(R.id.edu_content,targetFragment,tag)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(targetFragment)
                    .commitAllowingStateLoss();
        }
        // Recorded before the queued transaction runs, so the next back press already sees the
        // target.
        currentFragment = targetFragment;
    }


    /**
     * Back on the main settings or child-list screen finishes. ModifyPwdFragment finishes when
     * need is set, else goes to code 2. BindChildFragment goes to code 8, and everything else to
     * code 1. Example: opened on ModifyPwdFragment with need false, back creates the account
     * screen, a second back adds MeSettingFragment under "A", and a third finishes. If nothing was
     * loaded, code 1 is ignored and back is consumed without leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(currentFragment instanceof MeSettingFragment){
                MeSettingActivity.this.finish();
            }else if(currentFragment instanceof ModifyPwdFragment){
                if(isNeed()){
                    finish();
                }else{
                    switchFragment(2);
                }
            }else if(currentFragment instanceof ChildListFragment){
                MeSettingActivity.this.finish();
            }else if(currentFragment instanceof BindChildFragment){
                switchFragment(8);
            }else{
                switchFragment(1);
            }
            return true;
        }
        return false;
    }

    /**
     * Only stored and returned here.
     */
    private boolean refresh = false;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Hands every result to settingAboutFragment once code 5 has created it; before that, results
     * go only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(settingAboutFragment != null){
            settingAboutFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
