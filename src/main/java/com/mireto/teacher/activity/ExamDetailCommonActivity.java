/*
 * Hosts the exam detail screens in one container, starting with the fragment named by the
 * "fragment" extra and swapping others in through switchFragment. loadFragment places the first
 * fragment with replace. switchFragment(int) hides the current fragment and adds or shows a lazily
 * created one under tags "A" to "D". The exam id from the "Eid" extra and an integer flag are held
 * here for callers through getters and setters. The back key is routed to the current fragment, to
 * a switch, or to finish.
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
import com.mireto.teacher.fragment.exam.ExamCompleteFragment;
import com.mireto.teacher.fragment.exam.ExamDetailFragment;
import com.mireto.teacher.fragment.exam.ExamPaperFragment;
import com.mireto.teacher.fragment.exam.ExamPraiseFragment;
import com.mireto.teacher.fragment.exam.ExamPrePaperFragment;
import com.mireto.teacher.fragment.exam.ExamResultInputFragment;

/**
*@description 针对ExamDetailFragment、ExamResultInputFragment、ExamCompleteFragment、ExamPrePaperFragment四个Fragment
*/
public class ExamDetailCommonActivity extends BaseActivity {
    /**
     * Initial fragment chosen by name in loadFragment; it is placed without a tag and is not
     * stored in the typed fields below.
     */
    Fragment changeFragment;
    private Fragment currentFragment;
    private ExamDetailFragment examDetailFragment;
    private ExamPraiseFragment praiseFragment;
    private ExamPaperFragment examPaperFragment;
    private ExamCompleteFragment examCompleteFragment;
    private ExamPrePaperFragment examPrePaperFragment;
    /**
     * Overwritten in onCreate by getStringExtra, so it is null when the extra is absent.
     */
    private String Eid = "";
    private int flag = 0;
    private String frgName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        Eid = getIntent().getStringExtra("Eid");
        loadFragment();

    }

    /**
     * Does nothing until a current fragment exists, or for codes outside 1 to 4. Code 1 creates a
     * new ExamDetailFragment even when the screen started on one, because the initial instance is
     * not kept in examDetailFragment; both then sit in the container, the first one hidden.
     */
    public void switchFragment(int frg){
        if (currentFragment != null){
            switch (frg){
                case 1:
                    if (examDetailFragment == null)
                        examDetailFragment = new ExamDetailFragment();
                    switchFragment(examDetailFragment, "A");
                    break;
                case 2:
                    if (praiseFragment == null)
                        praiseFragment = new ExamPraiseFragment();
                    switchFragment(praiseFragment, "B");
                    break;
                case 3:
                    if (examPaperFragment == null)
                        examPaperFragment = new ExamPaperFragment();
                    switchFragment(examPaperFragment, "C");
                    break;
                case 4:
                    if (examCompleteFragment == null)
                        examCompleteFragment = new ExamCompleteFragment();
                    switchFragment(examCompleteFragment, "D");
                    break;

            }
        }

    }

    /**
     * Only these four names are recognised; currentFragment is set to the same instance so the
     * first switch can hide it.
     */
    private void loadFragment(){
        if (changeFragment == null){
            if (TextUtils.equals(frgName, "ExamDetailFragment")){
                changeFragment = new ExamDetailFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "ExamResultInputFragment")){
                changeFragment = new ExamResultInputFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "ExamCompleteFragment")){
                changeFragment = new ExamCompleteFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "ExamPrePaperFragment")){
                changeFragment = new ExamPrePaperFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        // commitAllowingStateLoss lets the commit run after the activity state is saved, at the
        // cost of losing the change if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (InstancePlayer.getInstance()!= null){
            InstancePlayer.getInstance().release();
        }
    }

    /**
     * A fragment that is not added and has no fragment under its tag is added with that tag;
     * otherwise it is only shown. The current fragment is hidden in both cases and the target then
     * becomes current. Here isAdded and the tag lookup are checked before pending transactions are
     * run.
     */
    private void switchFragment(Fragment fragment, String sign) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!fragment.isAdded() && (manager.findFragmentByTag(sign) == null)) {
            manager.executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, sign).commitAllowingStateLoss();
        } else {
            manager.executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getEid() {
        return this.Eid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof ExamDetailFragment){
                ((ExamDetailFragment) currentFragment).onKeyDown();
            }else if (currentFragment instanceof ExamPaperFragment){
                ((ExamPaperFragment) currentFragment).onKeyDown();
            }else if(currentFragment instanceof ExamCompleteFragment){
                finish();
            }else if(currentFragment instanceof ExamPrePaperFragment){
                finish();
            }else{
                switchFragment(1);
            }
            return true;
        }
        return false;
    }
}
