/*
 * Shows one of several manager feedback screens in a single container, chosen by the "fragment"
 * intent extra, and switches between them on back presses or when a fragment calls switchFragment.
 * loadFragment replaces the container with the first fragment. Later switches hide the current
 * fragment and show or add the target under a one-letter tag, so pages keep their state. The
 * "flag" extra, changeable through setFlag, decides which list back from the edit page returns to,
 * and model holds a feedback item reached through getModel and setModel.
 */
package com.mireto.manager.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.manager.entity.MaFeedBackInfo;
import com.mireto.manager.fragment.MaActiveFragment;
import com.mireto.manager.fragment.MaPBFragment;
import com.mireto.manager.fragment.MaSugNormalListFragment;
import com.mireto.manager.fragment.MaSuggestInfoFragment;
import com.mireto.manager.fragment.MaSuggestListFragment;

public class ManagerComActivity extends BaseActivity {
    private String frgName;
    /**
     * Fragment placed by loadFragment. switchFragment(int) reuses it when it is of the requested
     * type, so no second instance of that page is created.
     */
    Fragment changeFragment;
    /**
     * Fragment now visible. Every switch hides it before showing the target, so it must be set
     * before any switch.
     */
    private Fragment currentFragment;
    private MaSuggestListFragment maSuggestListFragment;
    private MaPBFragment maPBFragment;
    private MaSuggestInfoFragment maSuggestInfoFragment;
    private MaSugNormalListFragment maSugNormalListFragment;
    private MaFeedBackInfo model;
    private boolean flag;
    /**
     * Passed to MaPBFragment.setNewVis. It is cleared after its first use when the activity starts
     * on that page.
     */
    private boolean show_new_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        show_new_fragment = getIntent().getBooleanExtra("show_new_fragment", false);
        flag = getIntent().getBooleanExtra("flag", false);
        loadFragment();
    }

    /**
     * 切换fragment
     *
     * @param index
     */
    public void switchFragment(int index) {
        // Nothing happens until loadFragment has set a current fragment.
        if (currentFragment != null) {
            switch (index) {
                case 1: //对学员建议列表
                    if (null == maSuggestListFragment) {
                        if (changeFragment instanceof MaSuggestListFragment) {
                            maSuggestListFragment = (MaSuggestListFragment) changeFragment;
                        } else {
                            maSuggestListFragment = new MaSuggestListFragment();
                        }
                    }
                    switchFragment(maSuggestListFragment, "A");
                    break;
                case 2: //反馈首页
                    if (null == maPBFragment) {
                        if (changeFragment instanceof MaPBFragment) {
                            maPBFragment = (MaPBFragment) changeFragment;
                        } else {
                            maPBFragment = new MaPBFragment();
                        }
                    }
                    // Runs on every switch to the feedback home page. If the activity started
                    // there, loadFragment has already cleared the value, so false is passed.
                    maPBFragment.setNewVis(show_new_fragment);
                    switchFragment(maPBFragment, "B");
                    break;
                case 3: //常用用语 编辑界面
                    if (null == maSuggestInfoFragment) {
                        // Unlike the other cases, this page is never taken from changeFragment,
                        // because loadFragment never starts with it.
                        maSuggestInfoFragment = new MaSuggestInfoFragment();
                    }
                    switchFragment(maSuggestInfoFragment, "C");
                    break;
                case 4:
                    if (null == maSugNormalListFragment) {
                        if (changeFragment instanceof MaSugNormalListFragment) {
                            maSugNormalListFragment = (MaSugNormalListFragment) changeFragment;
                        } else {
                            maSugNormalListFragment = new MaSugNormalListFragment();
                        }
                    }
                    switchFragment(maSugNormalListFragment, "D");
                    break;
            }
        }
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        // commitAllowingStateLoss lets the replace go through even after the activity's state is
        // saved; the change is then not kept on restore.
        transaction.commitAllowingStateLoss();
    }

    private void loadFragment() {

        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "MaSuggestListFragment")) {
                changeFragment = new MaSuggestListFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MaActiveFragment")) {
                changeFragment = new MaActiveFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MaPBFragment")) {
                changeFragment = new MaPBFragment();
                currentFragment = changeFragment;
                ((MaPBFragment) currentFragment).setNewVis(show_new_fragment);
                // Cleared so a later return to this page through switchFragment(2) passes false.
                show_new_fragment = false;
            } else if (TextUtils.equals(frgName, "MaSugNormalListFragment")) {
                changeFragment = new MaSugNormalListFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);

    }

    /**
     * 切换fragment，未添加时按tag添加
     *
     * @param tag
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // A fragment already in the manager is only shown; otherwise it is added under the tag.
        // The fragment placed by loadFragment has no tag, so only isAdded detects it.
        if (fragment.isAdded() || getSupportFragmentManager().findFragmentByTag(tag) != null) {
            // Pending transactions are flushed first so that hiding currentFragment acts on its
            // real state.
            getSupportFragmentManager()
                    .executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled and consumed here. Every other key returns false
        // without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Pages opened directly from the extra close the activity. The suggestion list goes
            // back to the feedback home page, and the edit page goes back to the list that the
            // flag selects.
            if (currentFragment instanceof MaPBFragment) {
                finish();
            } else if (currentFragment instanceof MaActiveFragment) {
                finish();
            } else if (currentFragment instanceof MaSuggestListFragment) { //返回反馈主界面
                switchFragment(2);
            } else if (currentFragment instanceof MaSugNormalListFragment) {
                finish();
            } else if (currentFragment instanceof MaSuggestInfoFragment) {  //返回列表
                if (isFlag()) {
                    switchFragment(4);
                } else {
                    switchFragment(1);
                }
            }
            return true;
        }
        return false;
    }

    public MaFeedBackInfo getModel() {
        return model;
    }

    public void setModel(MaFeedBackInfo model) {
        this.model = model;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
