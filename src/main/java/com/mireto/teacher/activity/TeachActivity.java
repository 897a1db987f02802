/*
 * Hosts teaching-material fragments in one container and navigates among them. onCreate reads the
 * target fragment name and display extras from the intent, and loadFragment puts the matching
 * fragment into edu_content with a replace. switchFragment(int) then moves among six fragments by
 * hiding the visible one and adding or showing the target under a fixed tag from "A" to "F". The
 * back key maps each of those screens back to a parent, using the fastJump flag and the reader's
 * canClose() check. Many getters and setters hold values shared by the hosted fragments, such as
 * books, subject, grade, attribute and group ids, text size and back mode.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.fragment.DianDuFragment;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.fragment.teach.DragGridFragment;
import com.mireto.teacher.fragment.teach.GradeBookFragment;
import com.mireto.teacher.fragment.teach.MingShiFragment;
import com.mireto.teacher.fragment.teach.PhotoViewFragment;
import com.mireto.teacher.fragment.teach.RemmandFragment;
import com.mireto.teacher.fragment.teach.ScanFragment;
import com.mireto.teacher.fragment.teach.TeachExpandFragment;
import com.mireto.teacher.fragment.teach.TeachFragment;
import com.mireto.teacher.fragment.teach.TeachWYTFragment;
import com.mireto.teacher.fragment.teach.VacaBookFragment;
import com.mireto.teacher.fragment.teach.VoiceCheckListFragment;
import com.mireto.teacher.fragment.teach.VoiceGroupFragment;
import com.mireto.teacher.fragment.teach.VoiceMainFragment;
import com.mireto.teacher.fragment.teach.WaiYuTFragment;
import com.mireto.teacher.fragment.teach.WeiKeFragment;

import java.util.List;

public class TeachActivity extends BaseActivity {

    /**
     * The fragment made at launch from the "fragment" extra; switchFragment(1) and (2) reuse it
     * when it has the matching type, so the launch screen is not added twice.
     */
    Fragment changeFragment;
    /**
     * Tracks the visible fragment; hide() in the two-argument switch and the back-key mapping both
     * read it.
     */
    private Fragment currentFragment;
    private MingShiFragment mingShiFragment;
    private RemmandFragment remmandFragment;
    private GradeBookFragment gradeBookFragment;
    private VoiceGroupFragment voiceGroupFragment;
    private VoiceCheckListFragment voiceCheckListFragment;
    private VoiceMainFragment voiceMainFragment;
    private String frgName;
    private String resId;
    private int position;
    /**
     * Default size of 24 until setDefaultSize changes it; nothing in this class uses it besides
     * its accessors.
     */
    private int DefaultSize=24;
    private String rawName;
    private String title;
    private String type;
    private String filter;
    private List<BookContent> books;
    private String subId;
    private String graId;
    private int res;
    private String gradeName;
    private String attrId;
    private String groupId;
    /**
     * Chooses where back goes from the check list: true jumps straight to the voice main screen,
     * false goes to the group screen.
     */
    private boolean fastJump;

    /**
     * Starts at 2 and is only read and written through its accessors here.
     */
    private int backMode=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        resId = getIntent().getStringExtra("resId");
        position=getIntent().getIntExtra("position",0);
        rawName=getIntent().getStringExtra("rawName");
        title=getIntent().getStringExtra("title");
        type=getIntent().getStringExtra("type");
        filter=getIntent().getStringExtra("filter");
        loadFragment();
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Maps 1 to voice main, 2 to the featured-teacher fragment, 3 to recommended, 4 to grade
     * books, 5 to voice group and 6 to the check list, each with its own tag; any other type does
     * nothing. The currentFragment check keeps hide() from getting null when no launch fragment
     * was created.
     */
    public void switchFragment(int type) {
        if (currentFragment != null) {
            switch (type) {
                case 1:
                    if (voiceMainFragment == null) {
                        // If the activity was launched straight into VoiceMainFragment, that
                        // instance is cached and shown again instead of adding a duplicate with
                        // tag "A".
                        if (changeFragment instanceof VoiceMainFragment) {
                            voiceMainFragment = (VoiceMainFragment) changeFragment;
                        } else {
                            voiceMainFragment = new VoiceMainFragment();
                        }
                    }
                    switchFragment(voiceMainFragment, "A");
                    break;
                case 2:
                    if (mingShiFragment == null) {
                        if (changeFragment instanceof MingShiFragment) {
                            mingShiFragment = (MingShiFragment) changeFragment;
                        } else {
                            mingShiFragment = new MingShiFragment();
                        }
                    }
                    switchFragment(mingShiFragment, "B");
                    break;
                case 3:
                    if (remmandFragment == null) {
                        remmandFragment = new RemmandFragment();
                    }
                    switchFragment(remmandFragment, "C");
                    break;
                case 4:
                    if (gradeBookFragment == null) {
                        gradeBookFragment = new GradeBookFragment();
                    }
                    switchFragment(gradeBookFragment, "D");
                    break;
                case 5:
                    if (voiceGroupFragment == null) {
                        voiceGroupFragment = new VoiceGroupFragment();
                    }
                    switchFragment(voiceGroupFragment, "E");
                    break;
                case 6:
                    if (voiceCheckListFragment == null) {
                        voiceCheckListFragment = new VoiceCheckListFragment();
                    }
                    switchFragment(voiceCheckListFragment, "F");
                    break;
            }
        }
    }

    public Intent getDataIntent() {
        return getIntent();
    }

    /**
     * Twelve names map to fragments; a name matching none leaves both changeFragment and
     * currentFragment null.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "PhotoViewFragment")) {
                changeFragment = new PhotoViewFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "TeachFragment")) {
                changeFragment = new TeachFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "WeiKeFragment")) {
                changeFragment = new WeiKeFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "WaiYuTFragment")) {
                changeFragment = new WaiYuTFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "TeachExpandFragment")) {
                changeFragment = new TeachExpandFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "TeachWYTFragment")) {
                changeFragment = new TeachWYTFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "DianDuFragment")) {
                changeFragment = new DianDuFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "MingShiFragment")) {
                changeFragment = new MingShiFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "ScanFragment")) {
                changeFragment = new ScanFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "VoiceMainFragment")) {
                changeFragment = new VoiceMainFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "DragGridFragment")) {
                changeFragment = new DragGridFragment();
                currentFragment = changeFragment;
            }else  if (TextUtils.equals(frgName, "VacaBookFragment")) {
                changeFragment = new VacaBookFragment();
                currentFragment = changeFragment;
            }

        }
        // Skips the transaction when no name matched, so the container stays empty and
        // switchFragment(int) does nothing.
        if (changeFragment != null) {
            changeFragment(changeFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Recommended and grade-book screens go back to the featured-teacher fragment, voice group
        // goes back to voice main, and the check list goes to voice main or voice group depending
        // on fastJump.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof RemmandFragment) {
                switchFragment(2);
            } else if (currentFragment instanceof GradeBookFragment){
                switchFragment(2);
            } else if (currentFragment instanceof VoiceGroupFragment){
                switchFragment(1);
            } else if (currentFragment instanceof VoiceCheckListFragment){
                if(fastJump){
                    switchFragment(1);
                }else {
                    switchFragment(5);
                }
            }else if(currentFragment instanceof DianDuFragment){
                // The reader closes the activity only when canClose() returns true; otherwise back
                // is still consumed and the screen stays.
                if(((DianDuFragment) currentFragment).canClose()){
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        // Back is always consumed above; every other key returns false without reaching super.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==2015){
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                ToastUtil.showShortToast("权限被禁止，无法使用跟读功能！");
            }
        }
    }

    /**
     * The old fragment is hidden, not removed, so it keeps its view state for the back map. The
     * add with a tag happens only when the fragment is neither added nor found by its tag;
     * otherwise it is just shown. Pending transactions are flushed before committing.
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

    public String getResId() {
        return resId;
    }

    public String getRawName() {
        return rawName;
    }

    /**
     * Returns the "title" extra read in onCreate.
     */
    public String getFileTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public int getDefaultSize() {
        return DefaultSize;
    }

    public void setDefaultSize(int defaultSize) {
        DefaultSize = defaultSize;
    }

    public int getBackMode() {
        return backMode;
    }

    public void setBackMode(int backMode) {
        this.backMode = backMode;
    }

    public List<BookContent> getBooks() {
        return books;
    }

    public void setBooks(List<BookContent> books) {
        this.books = books;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getGraId() {
        return graId;
    }

    public void setGraId(String graId) {
        this.graId = graId;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    /**
     * Returns "" instead of null, so callers can use the grade name without a null check.
     */
    public String getGradeName() {
        return gradeName != null ? gradeName : "";
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    /**
     * Set only from the "filter" extra in onCreate; there is no setter, so it stays fixed for the
     * activity's life.
     */
    public String getFilter() {
        return filter;
    }

    public String getAttrId() {
        return attrId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isFastJump() {
        return fastJump;
    }

    public void setFastJump(boolean fastJump) {
        this.fastJump = fastJump;
    }
}
