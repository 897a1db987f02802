/*
 * Hosts a two-page publishing screen: page 0 holds a PictrueFragment for images and page 1 a
 * PublicVideoFragment for video, paged by a ViewPager linked to a TabLayout. The title-bar "发布"
 * action forwards to whichever page is current, at most once per two seconds. Permission results
 * and activity results arrive here and are sent on to the fragments, to the camera launcher or to
 * the small-video recorder. Camera capture shares state through imageFile and imageUri:
 * startCamera fills them before launching, and the result for request code 1 reads imageUri to
 * find the photo.
 */
package com.mireto.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.utils.ChenJingET;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.parent.fragment.PictrueFragment;
import com.mireto.parent.fragment.PublicVideoFragment;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SpaceGeralActivity extends BaseActivity {

    private ImageView imv_back;
    private TextView tv_right;
    private TextView tv_bottom;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FViewPagerAdapter reAdapter;
    /**
     * Shared with reAdapter, so its order is the page order: index 0 images, index 1 video,
     * matching the positions tested in the publish handler.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private PictrueFragment imageFragment;
    private PublicVideoFragment videoFragment;
    /**
     * Set by startCamera just before launching the capture, and read back in onActivityResult
     * under request code 1.
     */
    public Uri imageUri;
    public File imageFile;
    public String imagePath;

    // 选择图片、视频的请求码
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private final int REQUEST_CODE_CHOOSE_VIDEO = 22;

    /**
     * Tab icons indexed by page position, applied again after the tabs are rebuilt in initData.
     */
    private int[] images = {R.drawable.edu_camera_selector, R.drawable.edu_video_selector};

    // 双击快速点击时间间隔
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    /**
     * Time in milliseconds of the last accepted publish press; starting at 0 lets the first press
     * through.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_space_geral);
        // 设置Edittext
        ChenJingET.assistActivity(this);
        //设置主题
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
    }

    private void initView() {
        LinearLayout ll_headview = findViewById(R.id.edu_f_space_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_f_ass_title);
        tv_title.setText("新鲜事");
        imv_back = ll_headview.findViewById(R.id.edu_f_ass_back);
        tv_right = ll_headview.findViewById(R.id.edu_f_ass_right);
        tv_right.setText("发布");
        //设置head高度
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_bottom = findViewById(R.id.edu_f_tv_space);
        tabLayout = findViewById(R.id.edu_f_space_tablayout);
        viewPager = findViewById(R.id.edu_f_space_viewpager);
        // The adapter is built around fragmentList while it is still empty; initData fills the
        // list before the adapter is attached to the pager.
        reAdapter = new FViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        initData();
        setClick();
    }

    private void initData() {
        // Clearing first guarantees the list holds exactly the two pages added below.
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setIcon(images[0]), true);
        tabLayout.addTab(tabLayout.newTab().setIcon(images[1]), false);
        imageFragment = new PictrueFragment();
        fragmentList.add(imageFragment);
        videoFragment = new PublicVideoFragment();
        fragmentList.add(videoFragment);
        viewPager.setAdapter(reAdapter);

        // Posting defers the reflection tweak until the tabs have been laid out, which runs after
        // setupWithViewPager has built the final tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 5, 5);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager repopulates the tabs from the adapter and discards the tabs added
        // above, so the icons must be set again here.
        tabLayout.getTabAt(0).setIcon(images[0]);
        tabLayout.getTabAt(1).setIcon(images[1]);

        //适配navigation bar
        ScreenUtil.initNavigationBar(mContext, tv_bottom);

    }

    // 反射让TabLayout充满屏幕
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private mTabStrip field by reflection; if the field does not exist the
        // method returns and the tabs keep their default layout. Each tab view in the strip is
        // then given an equal share of the width plus side margins.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dip values are converted with the system display metrics and truncated; for example 5
        // dip at density 3.0 gives 15 px, and at density 1.5 gives 7 px (7.5 cast to int).
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes every tab take an equal share of the strip regardless of
            // its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFragment != null) imageFragment.hideInput();
                finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press within 2000 ms of the last accepted one is ignored; e.g. accepted at
                // 10000 ms, a press at 11500 ms is dropped (1500 < 2000) and one at 12000 ms is
                // accepted. Only accepted presses move the timestamp.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // The current page chooses which fragment publishes, following the order of
                // fragmentList.
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    if (imageFragment != null) {
                        imageFragment.hideInput();
                        imageFragment.publicImage();
                    }
                } else if (position == 1) {
                    if (videoFragment != null) {
                        videoFragment.hideInput();
                        videoFragment.publicVideo();
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hiding the keyboard on every scroll and selection stops an input opened on one
                // page from staying over the other.
                if (imageFragment != null) imageFragment.hideInput();
                if (videoFragment != null) videoFragment.hideInput();
            }

            @Override
            public void onPageSelected(int position) {
                if (imageFragment != null) imageFragment.hideInput();
                if (videoFragment != null) videoFragment.hideInput();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code maps to one action; only grantResults[0] decides, and an empty array
        // counts as denied.
        if (requestCode == 555) { // 申请图片的权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (imageFragment != null) imageFragment.showPopuwidow();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布图片！");
            }
        } else if (requestCode == 666) { // 申请视频权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (videoFragment != null) videoFragment.showPopuwidow();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布视频！");
            }
        } else if (requestCode == 777) { // 功能录制小视频的回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goRecorde();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄视频！");
            }
        } else if (requestCode == 888) { // 申请拍照的权限回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    // 处理拍照及选择图片、视频的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one startCamera uses. The photo is decoded only to check that
            // the Uri holds a readable image; if imageUri is null or decoding yields null, nothing
            // is added. The result code is not checked.
            case 1:
                try {
                    if (imageUri == null) {
                        return;
                    }
                    imagePath = UriUtil.getPath(this, imageUri);
                    Bitmap mBitmap;
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream imageStream = this.getContentResolver().openInputStream(imageUri)) {
                        mBitmap = BitmapFactory.decodeStream(imageStream);
                    }
                    if (mBitmap == null) {
                        return;
                    }
                    if (imageFragment != null) {
                        // The single camera path is wrapped in a list so it goes through the same
                        // addData call as gallery results, with setFromCamera marking its source.
                        List<String> main_list = new ArrayList<>();
                        main_list.add(imagePath);
                        imageFragment.addData(main_list);
                        imageFragment.setFromCamera(true);
                    }
                } catch (Exception e) {
                    // Any failure while resolving or decoding clears imageFile.
                    imageFile = null;
                    e.printStackTrace();
                }
                break;
            case REQUEST_CODE_CHOOSE_IMAGE:
                // Gallery picks are used only on RESULT_OK; Matisse.obtainPathResult turns the
                // returned data into a list of file paths.
                if (resultCode == RESULT_OK) {
                    List<String> filePath = Matisse.obtainPathResult(data);
                    if (imageFragment != null) {
                        imageFragment.addData(filePath);
                        imageFragment.setFromCamera(false);
                    }
                }
                break;
            case REQUEST_CODE_CHOOSE_VIDEO:
                if (resultCode == RESULT_OK) {
                    List<String> filePath = Matisse.obtainPathResult(data);
                    if (videoFragment != null) {
                        videoFragment.addData(filePath);
                    }
                }
                break;
        }
    }

    // 功能录制小视频
    public void goRecorde() {
        // Records at 360x480 for 1500 to 6000 ms, where 1.5 * 1000 is cast to int 1500, at up to
        // 20 fps and 600000 bitrate.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true)
                .smallVideoWidth(360)
                .smallVideoHeight(480)
                .recordTimeMax(6 * 1000)
                .recordTimeMin((int) (1.5 * 1000))
                .maxFrameRate(20)
                .videoBitrate(600000)
                .captureThumbnailsTime(1) // 指定获取的封面
                .build();
        // The name of SendSmallVideoActivity is passed to the recorder together with the config.
        MediaRecorderActivity.goSmallVideoRecorder(this, SendSmallVideoActivity.class.getName(), config);
    }

    // 拍摄图片
    public void startCamera() {
        Intent takePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // If no installed app can handle the capture intent, nothing happens and no message is
        // shown.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // On failure imageFile keeps its previous value, so the existence check below
                // decides whether to launch.
                imageFile = FileUtils.createTmpFile(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageFile != null && imageFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(imageFile);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(takePhotoIntent, 1);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = this.mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(takePhotoIntent, 1);
                }
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }
}
