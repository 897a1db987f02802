/*
 * Hosts the exam publishing flow in one container: the main page named by the "fragment" extra,
 * ten further pages reached by number through switchFragment, and one reached by switchPBFragment.
 * Pages are created lazily and added once under a one-letter tag. After that they are only hidden
 * and shown, so each stays in the container while others are on top. The exam being built lives
 * here as examPublicEntity, together with tagId, rules and checkMap, which callers read and
 * replace through the getters and setters. The back key returns to the main page or leaves, unless
 * the page on top handles it.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.student.fragment.ExamFastQuestionFragment;
import com.mireto.teacher.entity.ExamPublicEntity;
import com.mireto.teacher.entity.examModel.ExamRule;
import com.mireto.teacher.fragment.exam.ExamLanguageChooseFragment;
import com.mireto.teacher.fragment.exam.ExamLibraryFragment;
import com.mireto.teacher.fragment.exam.ExamPBFragment;
import com.mireto.teacher.fragment.exam.ExamPClassFragment;
import com.mireto.teacher.fragment.exam.ExamPRuleFragment;
import com.mireto.teacher.fragment.exam.ExamPTypeFragment;
import com.mireto.teacher.fragment.exam.ExamPreviewFragment;
import com.mireto.teacher.fragment.exam.ExamPublicGeneralFragment;
import com.mireto.teacher.fragment.exam.ExamQuestionChooseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
*@description 针对ExamPublicGeneralFragment、ExamPBFragment、ExamPTypeFragment、ExamPRuleFragment、ExamPClassFragment、ExamLibraryFragment、ExamQuestionChooseFragment、ExamLanguageChooseFragment、ExamFastQuestionFragment、ExamPreviewFragment
*/
public class ExamPublicCommonActivity extends BaseActivity {
    /**
     * Set only by loadFragment; switchFragment(1) reuses it as the main page so the initially
     * shown instance is not duplicated.
     */
    Fragment changeFragment;
    private Fragment currentFragment;
    private ExamPublicGeneralFragment examPublicGeneralFragment;//主页面fragment
    private ExamPBFragment examPBFragment;
    private ExamPTypeFragment examPTypeFragment;
    private ExamPRuleFragment examPRuleFragment;//规则设置
    private ExamPClassFragment examPClassFragment;
    private ExamLibraryFragment examLibraryFragment;
    private ExamQuestionChooseFragment questionChooseFragment;
    private ExamLanguageChooseFragment languageChooseFragment;
    private ExamFastQuestionFragment examFastQuestionFragment;
    private ExamPreviewFragment examPreviewFragment;
    /**
     * Created with the activity and returned by reference, so changes made through the getter are
     * seen by every later caller.
     */
    private ExamPublicEntity examPublicEntity = new ExamPublicEntity();
    private String tagId;

    /**
     * Both start empty; their setters replace the whole reference rather than copying into it.
     */
    private List<ExamRule> rules = new ArrayList<>();
    private HashMap<String, Integer> checkMap = new HashMap<>();
    private String frgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    /**
     * Nothing happens until loadFragment has set currentFragment, or for index values outside 1 to
     * 10. Example: started on the main page, switchFragment(1) takes changeFragment, which is
     * already added, so the show branch runs even though no fragment carries tag "A".
     */
    public void switchFragment(int index){
        if (currentFragment != null){
            switch (index){
                case 1:
                    if (examPublicGeneralFragment == null) {
                        if(changeFragment instanceof ExamPublicGeneralFragment) {
                            examPublicGeneralFragment = (ExamPublicGeneralFragment)changeFragment;
                        }else {
                            examPublicGeneralFragment = new ExamPublicGeneralFragment();
                        }
                    }
                    switchFragment(examPublicGeneralFragment, "A");
                    break;
				// Codes 2 and 9 share one ExamPTypeFragment and differ only in the flag set before
				// switching, 0 or 1. Once it has been added under "B", code 9 finds it added and
				// just shows it, so tag "I" is never attached; the reverse holds if code 9 comes
				// first.
				case 2:
                    if(examPTypeFragment == null) {
                        examPTypeFragment = new ExamPTypeFragment();
                    }
                    examPTypeFragment.setFlag(0);
                    switchFragment(examPTypeFragment, "B");
                    break;
                case 3:
                    if(languageChooseFragment == null) {
                        languageChooseFragment = new ExamLanguageChooseFragment();
                    }
                    switchFragment(languageChooseFragment,"C");
                    break;
                case 4:
                    if(examFastQuestionFragment == null){
                        examFastQuestionFragment = new ExamFastQuestionFragment();
                    }
                    switchFragment(examFastQuestionFragment,"D");
                    break;
                case 5:
                    if (examLibraryFragment == null) {
                        examLibraryFragment = new ExamLibraryFragment();
                    }
                    switchFragment(examLibraryFragment, "E");
                    break;
                case 6:
                    if (examPreviewFragment == null) {
                        examPreviewFragment = new ExamPreviewFragment();
                    }
                    switchFragment(examPreviewFragment, "F");
                    break;

                case 7:
                    if (examPClassFragment == null) {
                        examPClassFragment = new ExamPClassFragment();
                    }
                    switchFragment(examPClassFragment, "G");
                    break;

                case 8:
                    if (questionChooseFragment == null) {
                        questionChooseFragment = new ExamQuestionChooseFragment();
                    }
                    switchFragment(questionChooseFragment, "H");
                    break;
                case 9:
                    if(examPTypeFragment == null) {
                        examPTypeFragment = new ExamPTypeFragment();
                    }
                    examPTypeFragment.setFlag(1);
                    switchFragment(examPTypeFragment,"I");
                    break;
                case 10:
                    if (examPRuleFragment == null) {
                        examPRuleFragment = new ExamPRuleFragment();
                    }
                    switchFragment(examPRuleFragment, "J");
                    break;
            }
        }

    }

    /**
     * Reached separately from the numbered switch; uses tag "K" and hides whatever page is
     * current.
     */
    public void switchPBFragment(){
        if(examPBFragment == null) {
            examPBFragment = new ExamPBFragment();
        }
        switchFragment(examPBFragment, "K");

    }

    /**
     * Only "ExamPublicGeneralFragment" is recognised; any other name leaves changeFragment and
     * currentFragment null, so nothing is placed and switchFragment(int) does nothing.
     */
    private void loadFragment(){
        if (changeFragment == null){
            if (TextUtils.equals(frgName, "ExamPublicGeneralFragment")){
                changeFragment = new ExamPublicGeneralFragment();
                currentFragment = changeFragment;
            }
        }

        if (changeFragment != null) {
            changeFragment(changeFragment);
        }
    }

    private void changeFragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pending transactions run first so the isAdded and tag checks see every earlier commit. A
     * page is added with its tag on first use and only shown afterwards; the previous page is
     * hidden, not removed.
     */
    private void switchFragment(Fragment fragment, String sign) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        manager.executePendingTransactions();
        if (!fragment.isAdded() && (manager.findFragmentByTag(sign) == null)) {
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, sign).commitAllowingStateLoss();
        } else {
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(currentFragment instanceof ExamPublicGeneralFragment){
                finish();
            }else if (currentFragment instanceof ExamLibraryFragment) {
                ((ExamLibraryFragment) currentFragment).onKeyDown();
            }else if(currentFragment instanceof ExamPreviewFragment){
                ((ExamPreviewFragment) currentFragment).onKeyDown();
            }else if (currentFragment instanceof ExamQuestionChooseFragment) {
                ((ExamQuestionChooseFragment) currentFragment).onKeyDown();
            }else {
                switchFragment(1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (InstancePlayer.getInstance()!= null){
            InstancePlayer.getInstance().release();
        }
    }

    public ExamPublicEntity getExamPublicEntity() {
        return examPublicEntity;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public List<ExamRule> getRules() {
        return rules;
    }

    public void setRules(List<ExamRule> rules) {
        this.rules = rules;
    }

    public HashMap<String, Integer> getCheckMap() {
        return checkMap;
    }

    public void setCheckMap(HashMap<String, Integer> checkMap) {
        this.checkMap = checkMap;
    }
}
