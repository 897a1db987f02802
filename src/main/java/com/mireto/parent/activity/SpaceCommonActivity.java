/*
 * Hosts the space screens in a single container, choosing the first one from the intent's
 * "fragment" extra. loadFragment creates that fragment and puts it in place with replace.
 * switchFragment(int) then moves between lazily created, cached fragments by hiding the current
 * one and adding or showing the next under the tags "A" to "H". onKeyDown maps the visible
 * fragment to a back destination, and the getters and setters let fragments read intent values and
 * share state through the activity.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.fragment.MyPublicFragment;
import com.mireto.parent.fragment.MySpaceFragment;
import com.mireto.parent.fragment.QuestionFragment;
import com.mireto.parent.fragment.ShareFragment;
import com.mireto.parent.fragment.SpaceAttentionFragment;
import com.mireto.parent.fragment.SpaceCreateFragment;
import com.mireto.parent.fragment.SpaceDetailFragment;
import com.mireto.parent.fragment.SpaceFansFragment;
import com.mireto.parent.fragment.SpacePictureFragment;
import com.mireto.parent.fragment.SpacePuFansFragment;
import com.mireto.parent.fragment.SpacePublicFragment;
import com.mireto.parent.fragment.SpaceReplyFragment;
import com.mireto.parent.fragment.SpaceSearchDetailFragment;
import com.mireto.parent.fragment.SpaceSearchFragment;
import com.mireto.teacher.fragment.MyJzvdStd;

import java.util.ArrayList;

/**
 * 空间的edu_activity
 */

public class SpaceCommonActivity extends BaseActivity {

    /**
     * Expected to be a fragment class's simple name; a null or unmatched value leaves
     * changeFragment and currentFragment null.
     */
    private String frgName;

    /**
     * The fragment created by loadFragment; cases 1, 4 and 6 of switchFragment reuse it when its
     * type matches, so a second instance of the starting screen is not created.
     */
    Fragment changeFragment;
    /**
     * 记录当前的页面
     */
    private Fragment currentFragment;
    /**
     * Cached instances, each created on its first switchFragment(int) call and reused afterwards
     * so the fragment keeps its state between switches.
     */
    private MySpaceFragment mySpaceFragment;
    private SpacePublicFragment spacePublicFragment;
    private SpaceAttentionFragment spaceAttentionFragment;
    private SpaceFansFragment spaceFansFragment;
    private SpaceDetailFragment spaceDetailFragment;
    private SpaceReplyFragment spaceReplyFragment;
    private SpaceSearchFragment spaceSearchFragment;
    private MyPublicFragment myPublicFragment;
    private SpaceSearchDetailFragment spaceSearchDetailFragment;
    private SpacePuFansFragment spacePuFansFragment;
    private String spaceId;
    private String visitorId;
    private ArrayList<String> urlList;
    private int position;
    /**
     * Not read from the intent; fragments store and read it through the setter and getter to pass
     * a comment between screens.
     */
    private SpaceCommentModel spaceCommentModel;
    private int scopeType;
    private String publicId;
    /**
     * Like queryContent, filled only through its setter by the hosted fragments.
     */
    private int type;
    private String queryContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // Every extra is read before loadFragment, because fragments may call the getters as soon
        // as they attach.
        frgName = getIntent().getStringExtra("fragment");
        spaceId = getIntent().getStringExtra("SpaceId");
        visitorId = getIntent().getStringExtra("visitorId");
        publicId = getIntent().getStringExtra("publicId");
        scopeType = getIntent().getIntExtra("scopeType", 0);
        urlList = getIntent().getStringArrayListExtra("urlList");
        position = getIntent().getIntExtra("position", 0);
        loadFragment();
    }

    /**
     * Does nothing when currentFragment is null or the id is outside 1–8. For example, started
     * with "SpaceDetailFragment", id 4 reuses that already added instance, so the else branch
     * hides it and shows it again.
     */
    public void switchFragment(int id) {
        if (currentFragment != null)
            switch (id) {
                case 1:
                    if (mySpaceFragment == null) {
                        // Reuses the starting instance only when the screen opened on this type;
                        // otherwise a fresh one is made.
                        if (changeFragment instanceof MySpaceFragment) {
                            mySpaceFragment = (MySpaceFragment) changeFragment;
                        } else {
                            mySpaceFragment = new MySpaceFragment();
                        }
                    }
                    switchFragment(mySpaceFragment, "A");
                    break;
                case 2:
                    if (spaceAttentionFragment == null) {
                        spaceAttentionFragment = new SpaceAttentionFragment();
                    }
                    switchFragment(spaceAttentionFragment, "B");
                    break;
                case 3:
                    if (spaceFansFragment == null) {
                        spaceFansFragment = new SpaceFansFragment();
                    }
                    switchFragment(spaceFansFragment, "C");
                    break;
                case 4:
                    if (spaceDetailFragment == null) {
                        if (changeFragment instanceof SpaceDetailFragment) {
                            spaceDetailFragment = (SpaceDetailFragment) changeFragment;
                        } else {
                            spaceDetailFragment = new SpaceDetailFragment();
                        }
                    }
                    switchFragment(spaceDetailFragment, "D");
                    break;
                case 5:
                    if (spaceReplyFragment == null) {
                        spaceReplyFragment = new SpaceReplyFragment();
                    }
                    switchFragment(spaceReplyFragment, "E");
                    break;
                case 6:
                    if (spaceSearchFragment == null) {
                        if (changeFragment instanceof SpaceSearchFragment) {
                            spaceSearchFragment = (SpaceSearchFragment) changeFragment;
                        } else {
                            spaceSearchFragment = new SpaceSearchFragment();
                        }
                    }
                    switchFragment(spaceSearchFragment, "F");
                    break;
                case 7:
                    if (spaceSearchDetailFragment == null) {
                        spaceSearchDetailFragment = new SpaceSearchDetailFragment();
                    }
                    switchFragment(spaceSearchDetailFragment, "G");
                    break;
                case 8:
                    if (spacePublicFragment == null) {
                        spacePublicFragment = new SpacePublicFragment();
                    }
                    switchFragment(spacePublicFragment, "H");
                    break;
                default:
                    break;
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key's down action and always consumes it by returning true; other
        // keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            // Attention and fans lists go back to my space (id 1), and search detail goes back to
            // search (id 6); the remaining cases leave the activity.
            if (currentFragment instanceof SpaceAttentionFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof SpaceFansFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof SpacePuFansFragment) {
                finish();
            } else if (currentFragment instanceof SpaceSearchDetailFragment) {
                switchFragment(6);
            } else if (currentFragment instanceof MySpaceFragment) {
                // These three screens route through backPress, so the video player gets a chance
                // to take the back press first.
                backPress();
            } else if (currentFragment instanceof MyPublicFragment) {
                backPress();
            } else if (currentFragment instanceof SpaceDetailFragment) {
                backPress();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    public void backPress() {
        // When MyJzvdStd.backPress() returns true, the activity stays open.
        if (MyJzvdStd.backPress()) {
            return;
        }
        finish();
    }


    private void loadFragment() {
        // Only onCreate calls this, so changeFragment is null here and the first match wins.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "SpaceDetailFragment")) {
                changeFragment = new SpaceDetailFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpacePictureFragment")) {
                changeFragment = new SpacePictureFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpaceSearchFragment")) {
                changeFragment = new SpaceSearchFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpaceCreateFragment")) {
                changeFragment = new SpaceCreateFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "ShareFragment")) {
                changeFragment = new ShareFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "QuestionFragment")) {
                changeFragment = new QuestionFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpacePuFansFragment")) {
                changeFragment = new SpacePuFansFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MySpaceFragment")) {
                changeFragment = new MySpaceFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MyPublicFragment")) {
                changeFragment = new MyPublicFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a tag, so later tag lookups miss it; switchFragment's isAdded check is
        // what keeps it from being added twice.
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换fragment
     */

    private void switchFragment(Fragment nextFragment, String msg) {
        //获取Fragment的事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //判断此fragment是否已被添加
        if (!nextFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(msg) == null) {
            // Runs queued transactions before this one is committed, so earlier adds and hides are
            // applied first.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, nextFragment, msg).commitAllowingStateLoss();
        } else {
            //直接显示对应的fragment
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(nextFragment).commitAllowingStateLoss();
        }
        // Updated on both branches, so the next switch hides the right fragment and onKeyDown sees
        // the visible screen.
        currentFragment = nextFragment;
    }

    /**
     * The intent-derived getters return values fixed in onCreate; they are null or 0 when the
     * extra was absent.
     */
    public String getSpaceId() {
        return spaceId;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }


    public int getPosition() {
        return position;
    }

    public SpaceCommentModel getSpaceCommentModel() {
        return spaceCommentModel;
    }

    public void setSpaceCommentModel(SpaceCommentModel spaceCommentModel) {
        this.spaceCommentModel = spaceCommentModel;
    }

    public int getScopeType() {
        return scopeType;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQueryContent() {
        return queryContent;
    }

    public void setQueryContent(String queryContent) {
        this.queryContent = queryContent;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getPublicId() {
        return publicId;
    }
}
