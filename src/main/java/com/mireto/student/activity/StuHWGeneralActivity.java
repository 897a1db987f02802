/*
 * Shows one student-side fragment, picked by the "fragment" intent extra, in the edu_content
 * container, and later swaps between cached fragments by numeric code, hiding the current one and
 * showing or adding the target. Image, file and camera results and the answers to permission
 * requests are passed on only when the visible fragment is a StuHWGeneralSelfFragment; any other
 * fragment gets nothing. Public getters and setters hold state on the activity, such as hid,
 * status, position, num, the shared question list and the two BaiduDemo lists. Before a camera
 * result arrives, setimageUri must have stored the capture Uri, because that Uri is read back when
 * request code 1 returns.
 */
package com.mireto.student.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ess.filepicker.model.EssFile;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.parent.entity.BaiduDemo;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.fragment.AnswerPictureFragment;
import com.mireto.student.fragment.MySchoolFragment;
import com.mireto.student.fragment.StuAlreadyParentFragment;
import com.mireto.student.fragment.StuChallGeralFragment;
import com.mireto.student.fragment.StuChallengeFragment;
import com.mireto.student.fragment.StuHWGeneralFragment;
import com.mireto.student.fragment.StuHWGeneralSelfFragment;
import com.mireto.student.fragment.StuQuestionExamFragment;
import com.mireto.teacher.entity.QuestionModel;
import com.zhihu.matisse.Matisse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StuHWGeneralActivity extends BaseActivity {
    private StuHWGeneralFragment stuHWGeneralFragment;
    StuHWGeneralSelfFragment stuHWGeneralSelfFragment;
    private StuQuestionExamFragment stuQuestionExamFragment;
    private StuChallengeFragment stuChallengeFragment;
    private StuChallGeralFragment stuChallGeralFragment;
    private StuAlreadyParentFragment stuAlreadyParentFragment;
    AnswerPictureFragment answerPictureFragment;
    private String frgName;
    /**
     * Set by loadFragment and built only while still null. A second loadFragment call therefore
     * puts the same instance back in place.
     */
    Fragment changeFragment;
    private String hid;
    /**
     * The fragment taken as visible. Every result and permission handler checks its type,
     * switchFragment(Fragment, String) reassigns it, and onBackPressed reads it.
     */
    private Fragment currentFragment;
    private int position;
    /**
     * A mutable public list with no copy, so every caller that holds it sees the same entries.
     */
    public List<QuestionModel> datas = new ArrayList<>();
    private int status;

    ArrayList<BaiduDemo> demos_file;

    ArrayList<BaiduDemo> demos_image;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<BaiduDemo> getDemos_file() {
        return  demos_file;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        hid = getIntent().getStringExtra("hid");
        // When the extra is absent, status falls back to 0.
        status=getIntent().getIntExtra("status",0);
        loadFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matisse paths become SDFile entries named by the text after the last '/'. For
            // example, "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with no '/' keeps its whole
            // text, since lastIndexOf returns -1 and substring starts at 0.
            case REQUEST_CODE_CHOOSE_IMAGE:
                if (resultCode == RESULT_OK) {
                    List<String> mSelected = Matisse.obtainPathResult(data);
                    List<SDFile> paths = new ArrayList<>();
                    // addData is still called with an empty list when Matisse returns null. When
                    // another fragment is visible, the selection is dropped.
                    if (currentFragment != null && currentFragment instanceof StuHWGeneralSelfFragment) {
                        if (mSelected != null) {
                            for (String path : mSelected) {
                                int s = path.lastIndexOf("/");
                                String name = path.substring(s + 1, path.length());
                                Log.e("TAG", "onActivityResult: " + name);
                                SDFile file = new SDFile(name, path);
                                file.setType("图片");
                                paths.add(file);
                            }
                        }
                        ((StuHWGeneralSelfFragment) currentFragment).addData(paths);
                    }
                }
                break;

            case REQUEST_CODE_CHOOSE_FILE:
                if (resultCode == RESULT_OK) {
                    // The file picker sends its chosen EssFile list under this extra key, and the
                    // list goes to the self-homework fragment unchanged.
                    ArrayList<EssFile> essFileList = data.getParcelableArrayListExtra("extra_result_selection");
                    if (currentFragment != null && currentFragment instanceof StuHWGeneralSelfFragment) {
                        ((StuHWGeneralSelfFragment) currentFragment).addDataFile(essFileList);
                    }
                }
                break;

            default:
        }
        // 相机拍照返回
        if (requestCode == 1) {
            try {
                if (imageUri == null) {
                    return;
                }
                //这里调用兼容性方法
                String path = UriUtil.getPath(this, imageUri);
                ContentResolver cr = this.getContentResolver();
                Bitmap bitmap;
                // The stream is closed by try-with-resources. The decoded bitmap is used only to
                // confirm the Uri holds a readable image, and when it decodes to null nothing is
                // added.
                try (InputStream in = cr.openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    return;
                }
                // The single camera path is wrapped in a list so it goes through the same
                // SDFile-building loop as gallery picks.
                List<String> mSelected =new ArrayList<>();
                mSelected.add(path);
                List<SDFile> paths = new ArrayList<>();
                if (currentFragment != null && currentFragment instanceof StuHWGeneralSelfFragment) {
                    for (String path1 : mSelected) {
                        int s = path1.lastIndexOf("/");
                        String name = path1.substring(s + 1, path1.length());
                        Log.e("TAG", "onActivityResult: " + name);
                        SDFile file = new SDFile(name, path1);
                        file.setType("图片");
                        paths.add(file);
                    }
                    ((StuHWGeneralSelfFragment) currentFragment).addData(paths);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 555, 666 and 888 resume image picking, the file popup and the camera on the
        // self-homework fragment. Only the first grant result is checked, and an empty result
        // array counts as denied and shows a toast.
        if (requestCode == 555) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentFragment != null && currentFragment instanceof StuHWGeneralSelfFragment) {
                    ((StuHWGeneralSelfFragment) currentFragment).goCheckImg();
                }
            } else {
                // Permission Denied
                ToastUtil.showShortToast("权限被禁止，无法选择图片！");
            }
        } else if (requestCode == 666) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentFragment != null && currentFragment instanceof StuHWGeneralSelfFragment) {
                    ((StuHWGeneralSelfFragment) currentFragment).showPopuwidow();
                }
            } else {
                // Permission Denied
                ToastUtil.showShortToast("权限被禁止，无法选择文件！");
            }
        } else if (requestCode == 888) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentFragment != null && currentFragment instanceof StuHWGeneralSelfFragment) {
                    ((StuHWGeneralSelfFragment) currentFragment).startCamera();
                }
            } else {
                // Permission Denied
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    /**
     * Does nothing while no fragment is showing. Codes 1 and 3 to 8 map to lazily created fields
     * with tags "A" to "G"; code 2 or any unlisted code is ignored. Only stuHWGeneralSelfFragment
     * is shared with loadFragment, so for any other field the first switch creates a new instance.
     */
    public void switchFragment(int msg) {
        if (currentFragment != null) {

            switch (msg) {
                case 1:
                    if (stuHWGeneralFragment == null) {
                        stuHWGeneralFragment = new StuHWGeneralFragment();
                    }
                    switchFragment(stuHWGeneralFragment, "A");
                    break;
                case 3:
                    if (stuAlreadyParentFragment == null) {
                        stuAlreadyParentFragment = new StuAlreadyParentFragment();
                    }
                    switchFragment(stuAlreadyParentFragment, "B");
                    break;
                case 4:
                    if (stuQuestionExamFragment == null) {
                        stuQuestionExamFragment = new StuQuestionExamFragment();
                    }
                    switchFragment(stuQuestionExamFragment, "C");
                    break;
                case 5:
                    if (stuChallengeFragment == null) {
                        stuChallengeFragment = new StuChallengeFragment();
                    }
                    switchFragment(stuChallengeFragment, "D");
                    break;
                case 6:
                    if (stuChallGeralFragment == null) {
                        stuChallGeralFragment = new StuChallGeralFragment();
                    }
                    switchFragment(stuChallGeralFragment, "E");
                    break;
                case 7:
                    if (answerPictureFragment == null) {
                        answerPictureFragment = new AnswerPictureFragment();
                    }
                    switchFragment(answerPictureFragment, "F");
                    break;
                case 8:
                    if (stuHWGeneralSelfFragment == null) {
                        stuHWGeneralSelfFragment = new StuHWGeneralSelfFragment();
                    }
                    switchFragment(stuHWGeneralSelfFragment, "G");
                    break;
            }
        }
    }

    /**
     * replace removes whatever is in edu_content. commitAllowingStateLoss lets this run even after
     * the activity state has been saved.
     */
    private void changeFragment(Fragment frg) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.edu_content, frg);
        ft.commitAllowingStateLoss();
    }

    /**
     * Turns the intent's fragment name into a new fragment and makes it current. MySchoolFragment
     * can be loaded here but has no numeric code in switchFragment(int).
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "StuHWGeneralFragment")) { //作业
                changeFragment = new StuHWGeneralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuHWGeneralSelfFragment")) {
                // Storing this instance in the field as well means a later switchFragment(8), such
                // as returning from the picture answer, finds it already added and shows it
                // instead of adding a second copy.
                changeFragment = stuHWGeneralSelfFragment = new StuHWGeneralSelfFragment(); //自主作业
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuAlreadyParentFragment")) {
                changeFragment = new StuAlreadyParentFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuQuestionExamFragment")) {
                changeFragment = new StuQuestionExamFragment(); //试卷
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuChallengeFragment")) {
                changeFragment = new StuChallengeFragment(); //挑战类
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuChallGeralFragment")) {
                changeFragment = new StuChallGeralFragment(); //挑战类
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MySchoolFragment")) {
                changeFragment = new MySchoolFragment(); //我的校园
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the activity is destroyed, so audio it holds does not
        // outlive this screen.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    /**
     * Shows the target if it is already added or its tag is found; otherwise it adds the target
     * under the tag. Either way the current fragment is hidden. Pending transactions run first, so
     * earlier commits such as the initial replace are applied before this hide and show.
     */
    private void switchFragment(Fragment toFragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (toFragment.isAdded() || getSupportFragmentManager().findFragmentByTag(tag) != null) {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, toFragment, tag).commitAllowingStateLoss();
        }
        // Reassigned straight away although the commit runs later. Callers see the new fragment as
        // current at once.
        currentFragment = toFragment;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    /**
     * A counter with no logic of its own, read and written only through getNum and setNum.
     */
    private int num = 0;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onBackPressed() {
        // Back from the picture-answer view returns to the self-homework fragment (code 8) instead
        // of closing the activity.
        if (currentFragment instanceof AnswerPictureFragment) {
            switchFragment(8);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Results with code 21 are read as Matisse selections and results with code 22 as file-picker
     * selections, so the pickers must be launched with these values.
     */
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    public void setdataSource(ArrayList<BaiduDemo> demos_file, ArrayList<BaiduDemo> demos_image) {
        this.demos_file = demos_file;
        this.demos_image = demos_image;
    }

    private final int REQUEST_CODE_CHOOSE_FILE = 22;


    /**
     * The Uri the camera writes its photo to. It stays null until setimageUri is called, and a
     * null Uri makes the camera result return early.
     */
    Uri imageUri;

    public void setimageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

}
