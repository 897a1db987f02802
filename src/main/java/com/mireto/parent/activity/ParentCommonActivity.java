/*
 * Hosts one of two parent-side fragments, picked by the "fragment" intent extra, in the
 * edu_content container. It also keeps the intent's identifiers so the hosted fragments can read
 * them through the getters. onCreate reads every extra before loadFragment, so the values are in
 * place by the time the fragment attaches. switchFragment(int) later hides the current fragment
 * and adds or shows a cached PaHWGeneralFragment under the tag "A". onDestroy releases the shared
 * InstancePlayer.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.parent.fragment.PaExamGeneralFragment;
import com.mireto.parent.fragment.PaHWGeneralFragment;
import com.mireto.teacher.entity.QuestionModel;

import java.util.ArrayList;
import java.util.List;

public class ParentCommonActivity extends BaseActivity {
    public List<QuestionModel> datas = new ArrayList<>();
    /**
     * setRecordId can overwrite this value, so getRecordId returns whatever was set last rather
     * than always the intent's value.
     */
    private String recordId; //考试用到的记录id
    private PaHWGeneralFragment paHWGeneralFragment;
    private String frgName;//需要显示的界面

    private String hid;//作业id
    private int hwStatus;//作业状态
    private String eid;
    private String content;
    private String type;
    Fragment changeFragment;
    /**
     * This is the fragment that switchFragment hides next; loadFragment sets it first and each
     * switch updates it.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // If the "hwStatus" extra is missing, hwStatus falls back to 0; missing string extras come
        // back as null.
        frgName = getIntent().getStringExtra("fragment");
        hid = getIntent().getStringExtra("hid");
        hwStatus = getIntent().getIntExtra("hwStatus", 0);
        eid = getIntent().getStringExtra("eid");
        recordId = getIntent().getStringExtra("recordId");
        content = getIntent().getStringExtra("content");
        type = getIntent().getStringExtra("type");
        loadFragment();
    }

    /**
     * Only index 1 is handled. Any other index, or a call made before loadFragment has set
     * currentFragment, does nothing. The homework fragment is created once and reused on later
     * calls.
     */
    public void switchFragment(int index) {
        if (currentFragment != null) {
            if (index == 1) {
                if (paHWGeneralFragment == null) {
                    paHWGeneralFragment = new PaHWGeneralFragment();
                }
                switchFragment(paHWGeneralFragment, "A");
            }
        }
    }

    private void loadFragment() {
        if (changeFragment == null) {
            // TextUtils.equals treats a null frgName as unequal to both names rather than
            // throwing.
            if (TextUtils.equals(frgName, "PaHWGeneralFragment")) {
                changeFragment = new PaHWGeneralFragment();
                currentFragment = changeFragment;
            }else if (TextUtils.equals(frgName,"PaExamGeneralFragment")){
                changeFragment = new PaExamGeneralFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    /**
     * replace removes whatever is already in edu_content, and commitAllowingStateLoss lets the
     * commit go through even after state is saved.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }


    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment is added only when it is neither attached nor registered under the tag;
        // otherwise the existing instance is shown again. In both branches the current fragment is
        // hidden, not removed.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Recording the new fragment here is what lets the next switch hide it.
        currentFragment = fragment;
    }

    public String getHid() {
        return hid;
    }

    public int getHwStatus() {
        return hwStatus;
    }

    public String getEid() {
        return eid;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getContent() {
        return content;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getType() {
        return type;
    }
}
