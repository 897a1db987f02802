/*
 * Hosts a chain of space-management fragments in the single R.id.edu_content container. Intent
 * extras choose the first fragment and supply publicId, prids and scope, which fragments read
 * through the getters; auth and info are set and read by fragments through the setters.
 * switchFragment(int) maps codes 1–6 to lazily created fragments, each added once under a tag A–F
 * and then hidden or shown. The back key moves between these fragments by the type of the current
 * one.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.parent.fragment.SpaceFileAddFragment;
import com.mireto.parent.fragment.SpaceIntroFragment;
import com.mireto.parent.fragment.SpaceManageAddFragment;
import com.mireto.parent.fragment.SpaceManageFileFragment;
import com.mireto.parent.fragment.SpaceManageFragment;
import com.mireto.parent.fragment.SpaceManageGroupFragment;
import com.mireto.parent.fragment.SpacePowerFragment;

public class SpaceManagerActivity extends BaseActivity {
    private SpaceManageFragment spaceManageFragment;
    private SpaceManageGroupFragment spaceManageGroupFragment;
    private SpaceManageAddFragment spaceManageAddFragment;
    private SpaceIntroFragment spaceIntroFragment;
    private SpaceManageFileFragment spaceManageFileFragment;
    private SpaceFileAddFragment spaceFileAddFragment;
    private Fragment currentFragment;
    private String frgName;
    private String publicId;
    /**
     * Stays -1 until a fragment calls setAuth.
     */
    private int auth = -1;
    private String info;
    private String prids;
    private int scope;

    /**
     * The fragment placed first by loadFragment; case 1 reuses it when it is a SpaceManageFragment
     * so a second copy is not created.
     */
    Fragment changeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        publicId = getIntent().getStringExtra("publicId");
        prids = getIntent().getStringExtra("prids");
        // scope falls back to 0 when the extra is absent.
        scope = getIntent().getIntExtra("scope",0);
        loadFragment();

    }

    public void switchFragment(int i) {
        // Does nothing until loadFragment has set currentFragment, which happens only for one of
        // its three recognised names.
        if (null != currentFragment) {
            switch (i) {
                case 1:
                    if (null == spaceManageFragment) {
                        if(changeFragment instanceof SpaceManageFragment){
                            spaceManageFragment = (SpaceManageFragment) changeFragment;
                        }else{
                            spaceManageFragment = new SpaceManageFragment();
                        }
                    }
                    switchFragment(spaceManageFragment, "A");
                    break;
                case 2:
                    if (null == spaceManageGroupFragment) {
                        spaceManageGroupFragment = new SpaceManageGroupFragment();
                    }

                    switchFragment(spaceManageGroupFragment, "B");
                    break;
                case 3:
                    if (null == spaceManageAddFragment) {
                        spaceManageAddFragment = new SpaceManageAddFragment();
                    }
                    switchFragment(spaceManageAddFragment, "C");
                    break;
                case 4:
                    if (null == spaceIntroFragment) {
                        spaceIntroFragment = new SpaceIntroFragment();
                    }
                    switchFragment(spaceIntroFragment, "D");
                    break;
                case 5:
                    if (null == spaceManageFileFragment) {
                        spaceManageFileFragment = new SpaceManageFileFragment();
                    }
                    switchFragment(spaceManageFileFragment, "E");
                    break;
                case 6:
                    if (null == spaceFileAddFragment) {
                        spaceFileAddFragment = new SpaceFileAddFragment();
                    }
                    switchFragment(spaceFileAddFragment, "F");

                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes from group to manage (1), from add to group (2), from intro to manage (1);
        // from manage or any other fragment it finishes. Returning true consumes the back press so
        // the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof SpaceManageFragment) {
                finish();
            } else if (currentFragment instanceof SpaceManageGroupFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof SpaceManageAddFragment) {
                switchFragment(2);
            } else if (currentFragment instanceof SpaceIntroFragment) {
                switchFragment(1);
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    private void loadFragment() {
        // Only "SpaceManageFragment", "SpaceFileAddFragment" and "SpacePowerFragment" create a
        // starting fragment, and that fragment also becomes currentFragment.
        if (null == changeFragment) {
            if (TextUtils.equals(frgName, "SpaceManageFragment")) {
                changeFragment = new SpaceManageFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpaceFileAddFragment")) {
                changeFragment = new SpaceFileAddFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "SpacePowerFragment")){
                changeFragment = new SpacePowerFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace clears the container and adds the fragment without a tag, so later switches
        // recognise it through isAdded rather than a tag lookup.
        ft.replace(R.id.edu_content, fragment);
        ft.commitAllowingStateLoss();

    }


    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added under its tag only when it is neither attached nor found by that
        // tag; otherwise the existing instance is shown. Hidden fragments stay in the manager and
        // keep their state.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Pending transactions are flushed before this one is committed, so the hide and add
            // apply on top of all earlier commits.
            getSupportFragmentManager().executePendingTransactions();
            //添加一个Fragment到容器中,设置标识
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Updated after committing so the next switch hides, and the back key checks, the fragment
        // now on screen.
        currentFragment = fragment;
    }
    /**
     * Read by hosted fragments; fixed for the activity's life from the intent extra.
     */
    public String getPublicId() {
        return publicId;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }


    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPrids() {
        return prids;
    }

    public int getScope() {
        return scope;
    }
}
