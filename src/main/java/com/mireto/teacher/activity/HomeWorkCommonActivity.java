/*
 * Hosts the homework-assignment screens in the single edu_content container and carries the state
 * they share. onCreate reads the "fragment" extra, and only "AssignmentFragment" yields a starting
 * fragment, which is placed with a replace. After that, switchFragment(int) hides the current
 * fragment and shows or adds another by tag, and currentFragment records which one onKeyDown sends
 * back presses to. Camera, gallery and file-picker results are turned into lists and handed to
 * assignmentFragment, and permission results rerun the matching action on it. classId, tagId,
 * checkMap and assignmentModel are only stored here and exposed through accessors.
 */
package com.mireto.teacher.activity;

import android.app.Activity;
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
import android.view.KeyEvent;

import com.ess.filepicker.model.EssFile;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.SDFile;
import com.mireto.student.fragment.FastQuestionFragment;
import com.mireto.teacher.entity.AssignmentModel;
import com.mireto.teacher.fragment.AssignmentFragment;
import com.mireto.teacher.fragment.ClassMembersFragment;
import com.mireto.teacher.fragment.LanguageChooseFragment;
import com.mireto.teacher.fragment.QuestionChooseFragment;
import com.mireto.teacher.fragment.SelectClassFragment;
import com.zhihu.matisse.Matisse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 布置作业的一些公用界面
 */

public class HomeWorkCommonActivity extends BaseActivity {
    /**
     * Set by loadFragment or by switchFragment(1). Every result and permission callback below does
     * nothing for the fragment while this is null.
     */
    private AssignmentFragment assignmentFragment;
    /**
     * The first fragment placed by loadFragment. It stays null when the extra names nothing known,
     * and then nothing is shown.
     */
    Fragment changeFragment;
    private LanguageChooseFragment languageChooseFragment;
    private FastQuestionFragment fastQuestionFragment;
    private ClassMembersFragment classMembersFragment;
    private QuestionChooseFragment questionChooseFragment;
    private SelectClassFragment selectClassFragment;
    /**
     * The fragment hidden on the next switch and the target of back-key routing. It stays null
     * until loadFragment sets it, and while it is null switchFragment(int) ignores every call.
     */
    private Fragment currentFragment;
    private String frgName;

    private String classId;
    private String tagId;
    /**
     * Created once with no setter, so every caller of the getter works on this same instance.
     */
    private AssignmentModel assignmentModel = new AssignmentModel();
    private HashMap<String, Integer> checkMap = new HashMap<>();

    //相册选取的结果
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;

    //文件管理器选取文件的结果
    private final int REQUEST_CODE_CHOOSE_FILE = 22;

    /**
     * Must be set through setimageUri before a result with request code 1 arrives. Otherwise that
     * result is dropped.
     */
    Uri imageUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // Read before loadFragment because its value decides which fragment is built.
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    /**
     * Replaces whatever is in edu_content. commitAllowingStateLoss lets the commit go through even
     * after state has been saved, instead of throwing.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.edu_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void loadFragment() {
        // Builds the starting fragment only once. Any other frgName leaves changeFragment null.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "AssignmentFragment")) {
                assignmentFragment = new AssignmentFragment();
                changeFragment = assignmentFragment;
                currentFragment = changeFragment;
            }
        }
        if (changeFragment != null) {
            changeFragment(changeFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 checks no resultCode. It stops only when imageUri is null or the stream
        // decodes to no bitmap.
        switch (requestCode) {
            case 1:
                try {
                    if (imageUri == null) return;
                    // The resolved path is what gets passed on. The bitmap decoded below only
                    // confirms that the content is a readable image.
                    String path = UriUtil.getPath(HomeWorkCommonActivity.this,imageUri);
                    ContentResolver cr = getContentResolver();
                    Bitmap bitmap;
                    // try-with-resources closes the stream even if decoding throws.
                    try (InputStream inputStream = cr.openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    if (bitmap == null) return;
                    // Wraps the single path in a list so the same loop as the gallery case builds
                    // the SDFile.
                    List<String> filePath = new ArrayList<>();
                    filePath.add(path);
                    List<SDFile> paths = new ArrayList<>();
                    if (assignmentFragment != null) {
                        for (String s : filePath) {
                            // The name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg"
                            // gives "a.jpg". With no slash, t is -1 and the whole string is used.
                            // A null path throws here and is swallowed by the catch below.
                            int t = s.lastIndexOf("/");
                            String name = s.substring(t + 1, s.length());
                            Log.e("TAG", "onActivityResult: " + name);
                            SDFile file = new SDFile(name, s);
                            file.setType("图片");
                            paths.add(file);
                        }
                        // Hands the one-item list to the assignment fragment.
                        assignmentFragment.addData(paths);
                    }
                } catch (Exception e) {
                    // Any failure in this case is only printed, and nothing is added.
                    e.printStackTrace();
                }
                break;

            case REQUEST_CODE_CHOOSE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // Matisse returns the file paths of the selected media. When it returns null,
                    // an empty list is still passed to addData below.
                    List<String> filePath = Matisse.obtainPathResult(data);
                    List<SDFile> paths = new ArrayList<>();
                    if (assignmentFragment != null) {
                        if(filePath != null) {
                            for (String s:filePath){
                                int t = s.lastIndexOf("/");
                                String name = s.substring(t+1,s.length());
                                Log.e("TAG", "onActivityResult: " + name);
                                SDFile file = new SDFile(name,s);
                                file.setType("图片");
                                paths.add(file);
                            }
                        }
                        assignmentFragment.addData(paths);
                    }
                }
                break;
            case REQUEST_CODE_CHOOSE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // The selection is read under the "extra_result_selection" key and forwarded
                    // unchanged. It may be null if the picker did not set it.
                    ArrayList<EssFile> mSelected = data.getParcelableArrayListExtra("extra_result_selection");
                    //选文档
                    if (assignmentFragment != null) {
                        assignmentFragment.addDataFile(mSelected);
                    }
                }
                break;
            default:
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code (555, 666, 888) reruns its action on assignmentFragment once the
        // permission is granted. Only the first grant result is checked, and an empty array, as
        // with a cancelled request, counts as denied and shows a toast.
        if (requestCode == 555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //授予权限
                if (assignmentFragment != null) {
                    assignmentFragment.goCheckImg();
                }
            }else {
                //拒绝权限
                ToastUtil.showShortToast("权限被禁止，无法选择图片！");
            }
        } else if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //授予权限
                if (assignmentFragment != null) {
                    assignmentFragment.showPopuwidow();
                }
            }else {
                //拒绝权限
                ToastUtil.showShortToast("权限被禁止，无法选择文件！");
            }
        } else if (requestCode == 888) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if (assignmentFragment !=null){
                    assignmentFragment.startCamera();
                }
            }else {
                //拒绝权限
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    /**
     * 切换fragment
     */
    public void switchFragment(int i) {
        // Codes 1 to 6 map to tags "A" to "F". Each fragment is created lazily once and reused.
        // Unknown codes do nothing.
        if (currentFragment != null) {
            switch (i) {
                case 1:    //切换到新增作业fragment
                    if (assignmentFragment == null) {
                        // Reuses the instance loadFragment first placed, so the screen already in
                        // the container is shown again rather than duplicated.
                        if (changeFragment instanceof AssignmentFragment) {
                            assignmentFragment = (AssignmentFragment) changeFragment;
                        } else {
                            assignmentFragment = new AssignmentFragment();
                        }
                    }
                    switchFragment(assignmentFragment, "A");
                    break;
                case 2:    //切换到语言选择fragment
                    if (languageChooseFragment == null) {
                        languageChooseFragment = new LanguageChooseFragment();
                    }
                    switchFragment(languageChooseFragment, "B");
                    break;
                case 3:    //切换到快速提问fragment
                    if (fastQuestionFragment == null) {
                        fastQuestionFragment = new FastQuestionFragment();
                    }
                    switchFragment(fastQuestionFragment, "C");
                    break;
                case 4: //班级成员选择fragment
                    if (classMembersFragment == null) {
                        classMembersFragment = new ClassMembersFragment();
                    }
                    switchFragment(classMembersFragment, "D");
                    break;
                case 5:    //问题选择fragment
                    if (questionChooseFragment == null) {
                        questionChooseFragment = new QuestionChooseFragment();
                    }
                    switchFragment(questionChooseFragment, "E");
                    break;
                case 6: //班级选择fragment
                    if (selectClassFragment == null) {
                        selectClassFragment = new SelectClassFragment();
                    }
                    switchFragment(selectClassFragment, "F");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 隐藏当前fragment并显示或添加目标fragment
     */
    private void switchFragment(Fragment toFragment, String tag) {
        // Shows toFragment if it is already added or its tag is found. Otherwise it adds it under
        // that tag. Each fragment therefore needs its own tag. The starting fragment was added
        // without a tag and is caught by isAdded.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (toFragment.isAdded() || this.getSupportFragmentManager().findFragmentByTag(tag) != null) {
            // Flushes commits still queued, such as the initial replace, before this transaction
            // is committed.
            this.getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
        } else {
            this.getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, toFragment, tag).commitAllowingStateLoss();
        }
        // Updated after the commit is queued, so the next switch hides this fragment.
        currentFragment = toFragment;
    }

    /**
     * 实体键盘监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to the current fragment's own onKeyDown when it has one. Any other
        // screen, or a null current fragment, finishes the activity. Back down is always consumed,
        // and every other key returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (currentFragment instanceof LanguageChooseFragment) {
                LanguageChooseFragment myFragment = (LanguageChooseFragment) currentFragment;
                myFragment.onKeyDown();
            } else if (currentFragment instanceof ClassMembersFragment) {
                ClassMembersFragment classMembersFragment = (ClassMembersFragment) currentFragment;
                classMembersFragment.onKeyDown();
            } else if (currentFragment instanceof QuestionChooseFragment) {
                QuestionChooseFragment questionChooseFragment = (QuestionChooseFragment) currentFragment;
                questionChooseFragment.onKeyDown();
            } else if (currentFragment instanceof SelectClassFragment) {
                SelectClassFragment selectClassFragment = (SelectClassFragment) currentFragment;
                selectClassFragment.onKeyDown();
            }  else{
                this.finish();
            }
            return true;
        }
        return false;
    }

    public HashMap<String, Integer> getCheckMap() {
        return checkMap;
    }

    public void setCheckMap(HashMap<String, Integer> checkMap) {
        this.checkMap = checkMap;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public AssignmentModel getAssignmentModel() {
        return assignmentModel;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is cancelled before super.onDestroy. The shared player is released
        // afterwards, only if an instance exists.
        EloadingDialog.cancle();
        super.onDestroy();
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    /**
     * Stores the uri that the request-code-1 result reads.
     */
    public void setimageUri(Uri uri){
        this.imageUri = uri;
    }
}
