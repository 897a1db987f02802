/*
 * Hosts one of several profile and class screens in the edu_content container, chosen by the
 * "fragment" intent extra, and moves between them by numeric code. loadFragment places the
 * starting fragment with a replace. switchFragment(int) lazily builds the fragment for a code and
 * hands it to switchFragment(Fragment, String), which hides the current one, adds or shows the
 * target under a one-letter tag, and records it in currentFragment. onKeyDown walks back through
 * the same codes. The activity also runs the head-photo flow: startCamera or startIcon launch a
 * picker, onActivityResult uploads the image, and a HeadUpLoadEvent then deletes the camera files.
 */
package com.mireto.teacher.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.parent.entity.HeadUpLoadEvent;
import com.mireto.student.fragment.StuApplyClassFragment;
import com.mireto.student.fragment.StuMyClassFragment;
import com.mireto.teacher.entity.ClassMemberEntity;
import com.mireto.teacher.entity.StudentInfo;
import com.mireto.teacher.fragment.AddCollectFragment;
import com.mireto.teacher.fragment.ChangeClassFragment;
import com.mireto.teacher.fragment.ClassApproveFragment;
import com.mireto.teacher.fragment.ClassManageGeralFragment;
import com.mireto.teacher.fragment.ClassManagerFragment;
import com.mireto.teacher.fragment.CollectChildFragment;
import com.mireto.teacher.fragment.MeCollectFragment;
import com.mireto.teacher.fragment.MeInfoFragment;
import com.mireto.teacher.fragment.MeMessageFragment;
import com.mireto.teacher.fragment.MePBFragment;
import com.mireto.teacher.fragment.MeRelationInfoFragment;
import com.mireto.teacher.fragment.MemberInfoFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeCommonActivity extends BaseActivity {

    /**
     * The fragment last shown. It stays null when the intent named no known fragment; then
     * switchFragment(int) ignores every code and back finishes the activity.
     */
    private Fragment currentFragment;

    private MeInfoFragment meInfoFragment;

    private ChangeClassFragment changeClassFragment;

    private MePBFragment mePBFragment;
    private ClassManagerFragment classManagerFragment;
    private MemberInfoFragment memberInfoFragment;
    private MeRelationInfoFragment meRelationInfoFragment;
    private MeCollectFragment meCollectFragment;
    private AddCollectFragment addCollectFragment;
    private CollectChildFragment collectChildFragment;
    private ClassManageGeralFragment classManageGeralFragment;
    private ClassApproveFragment classApproveFragment;
    private StuApplyClassFragment stuApplyClassFragment;
    private StuMyClassFragment stuMyClassFragment;
    /**
     * Kept as one list instance: setDatas refills it in place, so a list obtained earlier from
     * getDatas sees the new members.
     */
    private List<ClassMemberEntity> datas = new ArrayList<>();
    /**
     * Like changeValue and info, only stored and returned here for other code.
     */
    private int position;
    /**
     * Overwritten in onCreate by the "changeType" extra, which is null when the intent lacks it,
     * so readers cannot rely on the empty default.
     */
    private String changeType = "";
    private String changeValue = "";
    /**
     * imageFile, imageUri, imagePath and bitmapdown describe the last head photo; imageUri is set
     * by startCamera and read back in the CAMERA result.
     */
    public File imageFile;
    public Uri imageUri;
    public String imagePath;
    public Bitmap bitmapdown;

    /**
     * True when the last upload came from the camera. Only then does the upload event delete
     * files, so a photo picked from the album is left in place.
     */
    private boolean isFromCamera;
    /**
     * Cleared when back leaves MePBFragment; otherwise changed only through setRefresh.
     */
    private boolean refresh = false;
    private StudentInfo info;
    private String frgName;

    public boolean isNeed() {
        return need;
    }

    /**
     * Set from the "need" intent extra, false when it is absent.
     */
    boolean need;

    public void setNeed(boolean need) {
        this.need = need;
    }

    public String getFrgName() {
        return frgName;
    }

    public void setFrgName(String frgName) {
        this.frgName = frgName;
    }

    /**
     * Reads the extras before loadFragment, because the starting fragment is picked from frgName.
     * Registers with EventBus only after the fragment is placed; onDestroy unregisters, so each
     * instance is subscribed for its lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.edu_act_common);
        // A null or unknown name matches no branch in loadFragment, so nothing is shown.
        this.frgName = getIntent().getStringExtra("fragment");
        this.changeType = getIntent().getStringExtra("changeType");
        this.need = getIntent().getBooleanExtra("need",false);
        Log.e("TAG", "frgName = " + frgName + ",changeType == " + changeType);
        loadFragment();
        EventBus.getDefault().register(this);

    }

    /**
     * Maps a screen code to a fragment. Each listed code creates its fragment on first use and
     * keeps it in a field, so later calls with the same code reuse that instance. Any other code
     * falls to default and does nothing.
     */
    public void switchFragment(int layoutId) {
        // Without a placed fragment there is nothing to hide, so every code is ignored.
        if (currentFragment != null) {
            switch (layoutId) {
                case 1:
                    // Example: started on "MePBFragment", code 1 finds changeFragment is not a
                    // MeInfoFragment and adds a new one under "A". Started on "MeInfoFragment",
                    // the loaded instance is reused and only shown.
                    if (meInfoFragment == null) {
                        // Reuse the info screen opened from the intent, as in case 3.
                        if (changeFragment instanceof MeInfoFragment) {
                            meInfoFragment = (MeInfoFragment) changeFragment;
                        } else {
                            meInfoFragment = new MeInfoFragment();
                        }
                    }
                    // Each code has its own letter, which switchFragment(Fragment, String) uses to
                    // find a fragment that is already added.
                    switchFragment(meInfoFragment, "A");
                    break;
                case 2:
                    if (changeClassFragment == null) {
                        changeClassFragment = new ChangeClassFragment();
                    }
                    switchFragment(changeClassFragment, "B");
                    break;
                case 3:
                    if (mePBFragment == null) {
                        if (changeFragment instanceof MePBFragment) {
                            mePBFragment = (MePBFragment) changeFragment;
                        } else {
                            mePBFragment = new MePBFragment();
                        }
                    }
                    switchFragment(mePBFragment, "C");
                    break;
                case 4:
                    if (classManagerFragment == null) {
                        classManagerFragment = new ClassManagerFragment();
                    }
                    switchFragment(classManagerFragment, "D");
                    break;
                case 5:
                    if (memberInfoFragment == null) {
                        memberInfoFragment = new MemberInfoFragment();
                    }
                    switchFragment(memberInfoFragment, "E");
                    break;
                case 6:
                    if (meRelationInfoFragment == null) {
                        meRelationInfoFragment = new MeRelationInfoFragment();
                    }
                    switchFragment(meRelationInfoFragment, "F");
                    break;
                case 7:
                    if (meCollectFragment == null) {
                        if (changeFragment instanceof MeCollectFragment) {
                            meCollectFragment = (MeCollectFragment) changeFragment;
                        } else {
                            meCollectFragment = new MeCollectFragment();
                        }
                    }
                    switchFragment(meCollectFragment, "G");
                    break;
                case 8:
                    if (classManageGeralFragment == null) {
                        if (changeFragment instanceof ClassManageGeralFragment) {
                            classManageGeralFragment = (ClassManageGeralFragment) changeFragment;
                        } else {
                            classManageGeralFragment = new ClassManageGeralFragment();
                        }
                    }
                    switchFragment(classManageGeralFragment, "H");
                    break;
                case 9:
                    if (classApproveFragment == null) {
                        classApproveFragment = new ClassApproveFragment();
                    }
                    switchFragment(classApproveFragment, "I");
                    break;
                case 11:
                    if (addCollectFragment == null) {
                        addCollectFragment = new AddCollectFragment();
                    }
                    switchFragment(addCollectFragment, "K");
                    break;
                case 12:
                    if (stuApplyClassFragment == null) {
                        stuApplyClassFragment = new StuApplyClassFragment();
                    }
                    switchFragment(stuApplyClassFragment, "L");
                    break;
                case 13:
                    if (stuMyClassFragment == null) {
                        stuMyClassFragment = new StuMyClassFragment();
                    }
                    switchFragment(stuMyClassFragment, "M");
                    break;
                case 14:
                    if (collectChildFragment == null) {
                        collectChildFragment = new CollectChildFragment();
                    }
                    switchFragment(collectChildFragment, "N");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The fragment placed by loadFragment; cases 1, 3, 7 and 8 of switchFragment look here before
     * creating a new instance.
     */
    Fragment changeFragment;

    /**
     * Builds the fragment named by frgName at most once and makes it both changeFragment and
     * currentFragment. An unmatched name leaves both null and places nothing. MeMessageFragment
     * has no switch code, so back from it finishes the activity.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "MeInfoFragment")) {
                changeFragment = new MeInfoFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "AddCollectFragment")) {
                changeFragment = new AddCollectFragment();
                currentFragment = changeFragment;

            } else if (TextUtils.equals(frgName, "ClassManageGeralFragment")) {
                changeFragment = new ClassManageGeralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MeMessageFragment")) {
                changeFragment = new MeMessageFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MeCollectFragment")) {
                changeFragment = new MeCollectFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuApplyClassFragment")) {
                changeFragment = new StuApplyClassFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuMyClassFragment")) {
                changeFragment = new StuMyClassFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MePBFragment")) {
                changeFragment = new MePBFragment();
                currentFragment = changeFragment;
            }
        }

        if (changeFragment != null) {
            changeFragment(changeFragment);
        }
    }

    /**
     * Replaces whatever is in edu_content and gives no tag. commitAllowingStateLoss lets it commit
     * even after state is saved; the change may then be lost if the activity is restored.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides currentFragment, then either adds targetFragment under the tag (the first time) or
     * just shows it (when it is already added or the tag is known). Hidden fragments stay
     * attached, so returning to one keeps its state.
     */
    private void switchFragment(Fragment targetFragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both checks matter: the loaded fragment was added without a tag, so isAdded catches it,
        // while the tag lookup catches an instance the manager already holds under that letter.
        if (!targetFragment.isAdded()
                && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Runs any queued commits, such as the replace from loadFragment, before this
            // transaction is queued.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment)
                    .add(R.id.edu_content, targetFragment, tag)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(targetFragment)
                    .commitAllowingStateLoss();
        }
        // Set right after commit, before the asynchronous transaction runs, so the next switch or
        // back press already acts on the target.
        currentFragment = targetFragment;
    }

    /**
     * Delivered on the main thread. Acts only when the message equals the literal below and the
     * photo came from the camera. It then deletes the fixed "compressPic.jpg" in the public DCIM
     * folder and the captured file at imagePath.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeadUpLoadEvent event) {
        if (TextUtils.equals(event.getMessage(), "修改成功")) {
            if (isFromCamera) {
                String name = "compressPic.jpg";
                //目标路径 照相机拍照路径
                String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + name;
                FileUtils.deletePic(mContext,targetPath);
                FileUtils.deletePic(mContext,imagePath);

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles both picker results. Either way the image is uploaded by file path through
     * UpLoadUtil.uploadHead, and popDismiss closes the MeInfoFragment popup when that screen is
     * current.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA:
                // A cancelled capture returns before any field changes.
                if (resultCode == RESULT_CANCELED) {
                    return;
                } else {
                    //功能描述 拍照
                    Bitmap bitmap = null;

                    try {
                        // Decodes the photo the camera wrote to imageUri; try-with-resources
                        // closes the stream even if decoding throws.
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // Runs whether or not decoding produced a bitmap, as long as the stream
                        // opened.
                        if (currentFragment instanceof MeInfoFragment) {
                            ((MeInfoFragment) currentFragment).popDismiss();
                        }
                        // A null bitmap means the data could not be decoded, so nothing is
                        // uploaded and isFromCamera keeps its old value.
                        if (bitmap == null) {
                            return;
                        } else {
                            // Turns the capture Uri into a path, because both the upload and the
                            // later delete work on paths.
                            imagePath = UriUtil.getPath(this, imageUri);
                            bitmapdown = bitmap;
                            // Set before the upload starts, so the upload event that follows
                            // deletes the camera files.
                            isFromCamera = true;
                            UpLoadUtil.uploadHead(mContext,imagePath);
                        }
                    } catch (IOException e) {
                        // A Uri that cannot be opened skips the upload and drops imageFile.
                        imageFile = null;
                        e.printStackTrace();
                    }
                }
                break;
            // Album pick. resultCode is not checked here; the branch acts only when the returned
            // intent carries a Uri.
            case ICON:
                //功能描述 相册
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);

                if (data != null && data.getData() != null) {

                    if (currentFragment instanceof MeInfoFragment) {
                        ((MeInfoFragment) currentFragment).popDismiss();
                    }

                    try {
                        // If the path comes back null, new File throws, and the catch below skips
                        // the upload.
                        String realPath = UriUtil.getPath(this, data.getData());
                        imageFile = new File(realPath);
                        imagePath = realPath;
                        // Cleared so the upload event leaves the user's album photo in place.
                        isFromCamera = false;
                        UpLoadUtil.uploadHead(mContext,imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Continues the camera or album flow once its permission is granted. Only the first entry of
     * grantResults is checked; an empty array counts as a refusal and shows a long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERAPRESS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    Toast.makeText(this, "对不起你没有同意该权限", Toast.LENGTH_LONG).show();
                }
                break;
            case ICONPRESS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startIcon();
                } else {
                    Toast.makeText(this, "对不起你没有同意该权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述 开启照相机
     */
    public void startCamera() {

        // Does nothing when no installed app handles the capture intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                // A failure here is only logged; the existence check below then decides whether
                // the camera is launched.
                imageFile = FileUtils.createTmpFile(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageFile != null && imageFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 从Android7.0系统开始，访问其他app提供的共享内容，不能直接使用 file://URI
                    imageUri = Uri.fromFile(imageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA);
                } else {
                    // Inserts a MediaStore row whose DATA column is the temp file's path. The
                    // returned content Uri goes to the camera as EXTRA_OUTPUT and is read back
                    // through the same Uri in onActivityResult.
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA);
                }
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }


    /**
     * 功能描述 开启相册
     */
    public void startIcon() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ICON);
    }

    /**
     * Request codes: CAMERA and ICON are matched in onActivityResult, and CAMERAPRESS and
     * ICONPRESS in onRequestPermissionsResult.
     */
    static final int CAMERA = 0X1;
    static final int ICON = 0X2;
    static final int CAMERAPRESS = 0X3;
    static final int ICONPRESS = 0X4;


    /**
     * Back on key down walks the screen graph. Change-class, class-manager and approve screens
     * return to code 8, and member info returns to code 4. MeRelationInfoFragment and
     * StuApplyClassFragment handle back themselves. MePBFragment clears refresh and returns to
     * code 1. Any other screen, including none, finishes. Back is always consumed; other keys and
     * key-up return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof ChangeClassFragment) {
                switchFragment(8);
            } else if (currentFragment instanceof ClassManagerFragment) {
                switchFragment(8);
            } else if (currentFragment instanceof MemberInfoFragment) {
                switchFragment(4);
            } else if (currentFragment instanceof MeRelationInfoFragment) {
                ((MeRelationInfoFragment) currentFragment).onKeyDown();
            } else if (currentFragment instanceof ClassApproveFragment) {
                switchFragment(8);
            } else if (currentFragment instanceof StuApplyClassFragment) {
                ((StuApplyClassFragment) currentFragment).onKeyDown();
            }else if(currentFragment instanceof MePBFragment){
                // Example: started on MePBFragment, back clears refresh and adds a new
                // MeInfoFragment under "A". A second back matches no branch and finishes.
                setRefresh(false);
                switchFragment(1);
            }else {
                MeCommonActivity.this.finish();
            }
            return true;
        }
        return false;
    }


    public List<ClassMemberEntity> getDatas() {
        return datas;
    }

    /**
     * Copies into the existing list. A null argument throws from addAll after the list has already
     * been cleared.
     */
    public void setDatas(List<ClassMemberEntity> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public StudentInfo getInfo() {
        return info;
    }

    public void setInfo(StudentInfo info) {
        this.info = info;
    }

    /**
     * Has effect only after code 1 set meInfoFragment; loadFragment alone does not set that
     * field.
     */
    public void setChange(boolean ischange){
        if(meInfoFragment != null){
            meInfoFragment.setIschange(ischange);
        }
    }

    /**
     * typeName and type are only stored here for other code to read.
     */
    private String typeName;
    private String type;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
