/*
 * Hosts one of two question fragments in edu_content, chosen by the "fragment" intent extra, and
 * holds the exam values those fragments read and write through its accessors. switchFragment(1)
 * brings in a StuExamGeneralFragment under tag "A" by hiding the current fragment rather than
 * replacing it. onActivityResult takes a new record id and new-exam flag from a child screen's
 * result. lastId starts equal to the record id from the intent.
 */
package com.mireto.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.student.fragment.StuExamGeneralFragment;
import com.mireto.student.fragment.StuQuestionExamFragment;

public class StuExamGeneralActivity extends BaseActivity {

    Fragment changeFragment;
    private String frgName;
    private String eid;
    private Fragment currentFragment;
    private StuExamGeneralFragment stuExamGeneralFragment;

    private String recordId;
    private String lastId;
    private int lastStatus;
    private String content;//试卷内容
    private boolean creatNew;//创建新考试

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        eid = getIntent().getStringExtra("eid");
        recordId = getIntent().getStringExtra("recordId");
        content = getIntent().getStringExtra("content");
        lastId = recordId;
        loadFragment();
    }

    /**
     * Does nothing until loadFragment has set currentFragment, and ignores any index other than 1;
     * the general fragment is created once and reused on later calls.
     */
    public void switchFragment(int index) {
        if (currentFragment == null) {
            return;
        }
        if (index == 1) {
            if (stuExamGeneralFragment == null) {
                stuExamGeneralFragment = new StuExamGeneralFragment();
            }
            switchFragment(stuExamGeneralFragment, "A");
        }
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates the fragment named by frgName only on the first call and records it as current so
     * switchFragment can hide it later; installing it uses replace, which clears whatever the
     * container held.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "StuExamGeneralFragment")) {
                changeFragment = new StuExamGeneralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuQuestionExamFragment")) {
                changeFragment = new StuQuestionExamFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    /**
     * Adds target under tag when it is neither attached nor found by that tag, and otherwise just
     * shows it. Either way the previous fragment is hidden, not removed, so its views and state
     * survive. Pending transactions are flushed before this one is committed, and target becomes
     * the current fragment.
     */
    private void switchFragment(Fragment target, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!target.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, target, tag)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(target).commitAllowingStateLoss();
        }
        currentFragment = target;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with result code 101 is read; on that path the returned intent's
        // extras overwrite recordId and creatNew, and creatNew falls back to false when missing.
        if (requestCode == 0 && resultCode == 101) {
            recordId = data.getStringExtra("recordId");
            creatNew = data.getBooleanExtra("creatNew", false);
        }
    }

    public String getEid() {
        return eid;
    }

    public String getContent() {
        return content;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public boolean isCreatNew() {
        return creatNew;
    }

    public void setCreatNew(boolean creatNew) {
        this.creatNew = creatNew;
    }
}
