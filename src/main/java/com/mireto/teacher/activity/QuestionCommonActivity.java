/*
 * Hosts a set of teacher homework fragments in one container, starting with the fragment named by
 * the "fragment" intent extra and then moving between ten fragment kinds by integer code. The
 * first fragment is placed with a replace. Later moves hide the visible fragment and add or show
 * the target, so earlier fragments stay alive with their state. The back key walks a fixed chain
 * between these codes or closes the screen. The homework id, stats, the selected student and the
 * positions are kept on the activity through public accessors, so they outlast each fragment swap.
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
import com.mireto.parent.entity.BaiduDemo;
import com.mireto.parent.fragment.TeaAnswerPictureFragment;
import com.mireto.student.fragment.TeaHWGeneralSelfFragment;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.HomeWorkTeaModel;
import com.mireto.teacher.entity.HwStats;
import com.mireto.teacher.entity.RankModel;
import com.mireto.teacher.fragment.AnsStatusFragment;
import com.mireto.teacher.fragment.HandInDetailFragment;
import com.mireto.teacher.fragment.PraiseFragment;
import com.mireto.teacher.fragment.PraiseFragmentTea;
import com.mireto.teacher.fragment.QuestionGeneralFragment;
import com.mireto.teacher.fragment.RankGeneralFragment;
import com.mireto.teacher.fragment.StudentAnswerSituationFragment;
import com.mireto.teacher.fragment.teach.QuestionSelfTeaFragment;

import java.util.ArrayList;

public class QuestionCommonActivity extends BaseActivity {

    /**
     * The fragment created from the intent extra. switchFragment reuses it for codes 1 and 9, so
     * the initial page is not built a second time.
     */
    Fragment changeFragment;
    /**
     * The fragment now shown. switchFragment(int) does nothing while it is null, which happens
     * when the extra names neither known fragment.
     */
    private Fragment currentFragment;
    private String frgName;
    private HomeWorkTeaModel teaModel;
    private String hid, sid, sName,className;
    private boolean canRemark, isRefresh;
    /**
     * Created lazily, one per switch code, and cached, so going back to a page shows the same
     * instance instead of a new one.
     */
    private PraiseFragment praiseFragment;
    private PraiseFragmentTea praiseFragmentTea;
    private QuestionGeneralFragment questionGeneralFragment;
    private HandInDetailFragment handInDetailFragment;
    private TeaHWGeneralSelfFragment teaHWGeneralSelfFragment;
    private TeaAnswerPictureFragment teaAnswerPictureFragment;
    private RankGeneralFragment rankGeneralFragment;
    private AnsStatusFragment ansStatusFragment;
    private StudentAnswerSituationFragment studentAnswerSituationFragment;
    private HwStats hwStats;
    private HWQuestionModel hwQuestionModel;
    QuestionSelfTeaFragment questionSelfTeaFragment;
    /**
     * The document and image lists, set through setdataSource or the two setters; the activity
     * only stores and returns them.
     */
    ArrayList<BaiduDemo> demos_file, demos_image;
    private int position,image_postion;
    RankModel rankModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        hid = getIntent().getStringExtra("hid");
        // The stats extra is only a fallback: when a HomeWorkTeaModel extra is present, its own
        // HwStats replaces this value.
        hwStats = (HwStats) getIntent().getSerializableExtra("HwStats");
        teaModel = (HomeWorkTeaModel) getIntent().getSerializableExtra("HomeWorkTeaModel");
        if(teaModel!=null){
            hwStats = teaModel.getHwStats();
        }
        // Must run after frgName is read, because loadFragment picks the first fragment from it.
        loadFragment();
    }

    public HomeWorkTeaModel getTeaModel() {
        return teaModel;
    }

    public ArrayList<BaiduDemo> getDemos_file() {
        return demos_file;
    }

    public void setDemos_file(ArrayList<BaiduDemo> demos_file) {
        this.demos_file = demos_file;
    }

    public ArrayList<BaiduDemo> getDemos_image() {
        return demos_image;
    }

    public void setDemos_image(ArrayList<BaiduDemo> demos_image) {
        this.demos_image = demos_image;
    }

    public void setTeaModel(HomeWorkTeaModel teaModel) {
        this.teaModel = teaModel;
    }

    public void setdataSource(ArrayList<BaiduDemo> demos_file, ArrayList<BaiduDemo> demos_image) {
        this.demos_file = demos_file;
        this.demos_image = demos_image;
    }

    /**
     * Puts a fragment in the container with replace and no tag; only loadFragment calls it, for
     * the first page. commitAllowingStateLoss lets the commit go through even after state was
     * saved, but then the change is lost on restore.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.edu_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Maps a code to a cached fragment: 1 question general, 2 hand-in detail, 3 praise, 4 rank, 5
     * answer status, 6 answer situation, 7 general self, 8 answer picture, 9 question self, 10
     * teacher praise. Each one is shown under the tags A through J in the same order. A code
     * outside 1 to 10 matches no case and changes nothing.
     */
    public void switchFragment(int type) {
        if (currentFragment == null) {
            return;
        } else {
            switch (type) {
                case 1:
                    if (questionGeneralFragment == null) {
                        // The initial fragment was added by replace without a tag. The tag lookup
                        // therefore misses it, but isAdded is true, so it is shown instead of
                        // being added again.
                        if (changeFragment instanceof QuestionGeneralFragment) {
                            questionGeneralFragment = (QuestionGeneralFragment) changeFragment;
                        } else {
                            questionGeneralFragment = new QuestionGeneralFragment();
                        }
                    }
                    switchFragment(questionGeneralFragment, "A");
                    break;
                case 2:
                    if (handInDetailFragment == null) {
                        handInDetailFragment = new HandInDetailFragment();
                    }
                    switchFragment(handInDetailFragment, "B");
                    break;
                case 3:
                    if (praiseFragment == null) {
                        praiseFragment = new PraiseFragment();
                    }
                    switchFragment(praiseFragment, "C");
                    break;
                case 4:
                    if (rankGeneralFragment == null) {
                        rankGeneralFragment = new RankGeneralFragment();
                    }
                    switchFragment(rankGeneralFragment, "D");
                    break;
                case 5:
                    if (ansStatusFragment == null) {
                        ansStatusFragment = new AnsStatusFragment();
                    }
                    switchFragment(ansStatusFragment, "E");
                    break;
                case 6:
                    if (studentAnswerSituationFragment == null) {
                        studentAnswerSituationFragment = new StudentAnswerSituationFragment();
                    }
                    switchFragment(studentAnswerSituationFragment, "F");
                    break;
                case 7:
                    if (teaHWGeneralSelfFragment == null) {
                        teaHWGeneralSelfFragment = new TeaHWGeneralSelfFragment();
                    }
                    switchFragment(teaHWGeneralSelfFragment, "G");
                    break;
                case 8:
                    if (teaAnswerPictureFragment == null) {
                        teaAnswerPictureFragment = new TeaAnswerPictureFragment();
                    }
                    switchFragment(teaAnswerPictureFragment, "H");
                    break;
                case 9:
                    if (questionSelfTeaFragment == null) {
                        if (changeFragment instanceof QuestionSelfTeaFragment) {
                            questionSelfTeaFragment = (QuestionSelfTeaFragment) changeFragment;
                        } else {
                            questionSelfTeaFragment = new QuestionSelfTeaFragment();
                        }
                    }
                    switchFragment(questionSelfTeaFragment, "I");
                    break;
                case 10:
                    if (praiseFragmentTea == null) {
                        praiseFragmentTea = new PraiseFragmentTea();
                    }
                    switchFragment(praiseFragmentTea, "J");
                    break;

            }
        }

    }


    /**
     * Only the two names checked here produce a fragment. Any other or missing value leaves
     * changeFragment and currentFragment null and the container empty.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "QuestionGeneralFragment")) {
                changeFragment = new QuestionGeneralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "QuestionSelfTeaFragment")) {
                changeFragment = new QuestionSelfTeaFragment();
                currentFragment = changeFragment;
            }
        }

        if (changeFragment != null) {
            changeFragment(changeFragment);
        }

    }


    /**
     * Hides the current fragment, then adds the target under its tag or shows it, and records it
     * as current. The target is added only when it is not attached and no fragment with that tag
     * is in the manager.
     */
    private void switchFragment(Fragment targetFragment, String key) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (!targetFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(key) == null) {
            // Runs any transactions still queued by earlier asynchronous commits, so they take
            // effect before this hide and add.
            getSupportFragmentManager().executePendingTransactions();
            fragmentTransaction.hide(currentFragment).add(R.id.edu_content, targetFragment, key).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            fragmentTransaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
        }
        // Set right after the commit is queued, so the next switch or back press hides this target
        // even though the commit itself runs later.
        currentFragment = targetFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled, and returning true consumes it so the default back
        // handling does not run. Example: on the answer-picture page, back switches to code 7;
        // back again switches to code 9; a third back finishes, since that page is
        // QuestionSelfTeaFragment.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (KeyEvent.ACTION_DOWN == event.getAction())) {
            if (currentFragment instanceof QuestionGeneralFragment) {
                finish();
            } else if (currentFragment instanceof RankGeneralFragment) {
                finish();
            } else if (currentFragment instanceof StudentAnswerSituationFragment) {
                switchFragment(5);
            } else if (currentFragment instanceof TeaHWGeneralSelfFragment) {
                switchFragment(9);
            } else if (currentFragment instanceof TeaAnswerPictureFragment) {
                switchFragment(7);
            } else if (currentFragment instanceof QuestionSelfTeaFragment) {
                finish();
            } else if (currentFragment instanceof PraiseFragmentTea) {
                switchFragment(9);
            } else {
                // Every other page, such as hand-in detail, praise or answer status, goes back to
                // code 1.
                switchFragment(1);
            }
            return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because getInstance is compared with null here; the shared player is released
        // together with this screen.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    public HwStats getHwStats() {
        return hwStats;
    }

    public void setHwStats(HwStats hwStats) {
        this.hwStats = hwStats;
    }

    public String getHid() {
        return hid;
    }

    public String getSid() {
        return sid;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Position, image position, sid, name and the flags are only stored and returned here; the
     * activity never reads them itself.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCanRemark() {
        return canRemark;
    }

    public void setCanRemark(boolean canRemark) {
        this.canRemark = canRemark;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public void setNowStudent(RankModel rankModel) {
        this.rankModel = rankModel;
    }

    public RankModel getNowStudent() {
        return rankModel;
    }

    public void setImagePosition(int position) {
        this.image_postion = position;
    }

    public int getImagePosition() {
        return image_postion;
    }
}
