/*
 * Lets a user write a question with a title, an optional description and either up to nine images
 * or one video, then posts it to the Q&A endpoint. Tapping the picture or video icon sets flag and
 * opens a popup, whose two callbacks start a Matisse gallery picker or the camera or recorder.
 * Results come back through onActivityResult or a VideoUrlEvent and are gathered in filePath.
 * Submitting uploads those files through UpLoadUtil or FileUpLoad; the VideoResEvent or
 * ResListEvent subscribers hand the uploaded ids to submitQue. The activity is registered on
 * EventBus from initView until onDestroy, so those events reach it only while it is alive.
 */
package com.mireto.parent.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.adapter.PictureGridAdapter;
import com.mireto.parent.entity.RefreshAnswerEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AskQueActivity extends BaseActivity {
    private ImageView imv_back;
    private TextView tv_title;
    private ImageView imv_picture;
    private ImageView imv_video;
    private RelativeLayout rl_video;
    private EditText et_desc;
    private EditText et_title;
    private CustomGridView gridview;
    private PictureGridAdapter adapter;
    /**
     * Shared selection list that the adapter also receives, so it holds either image paths or a
     * single video path. addData, onVideoEvent and the delete handlers clear and refill it in
     * place.
     */
    private List<String> filePath = new ArrayList<>();
    private PicPopuwindow popuwindow;
    /**
     * This decides the chooser shown and how a selection is laid out. It is set when the
     * picture or video icon is tapped.
     */
    private boolean flag;//true:视频，false:图片
    private TextView tv_submit;
    /**
     * Thumbnail for the current video, set by onVideoEvent or by the background thread in addData.
     * The submit handler refuses a video upload while it is empty.
     */
    private String picUri;
    private ImageView con_video, con_del;

    /**
     * imageFile and imageUri are set by startCamera; imageUri is read back in onActivityResult
     * case 1 to find the captured photo.
     */
    public File imageFile;
    public String imagePath;
    public Uri imageUri;
    /**
     * True only while the selection came from the camera, so removing it or finishing an upload
     * also deletes the captured file.
     */
    private boolean isFromCamera;
    private String publicId;
    private int rawWidth;

    /**
     * Picker request codes, distinct from the code 1 that startCamera uses, so onActivityResult
     * can tell the three sources apart.
     */
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private final int REQUEST_CODE_CHOOSE_VIDEO = 22;

    /**
     * Time of the last accepted submit tap; taps within FAST_CLICK_DELAY_TIME (2000 ms) of it are
     * ignored.
     */
    private long lastClickTime = 0;

    /**
     * Last recorded-video event; the directory from its getOutPut is deleted when the video is
     * removed, after a successful post and in onDestroy.
     */
    private VideoUrlEvent sendEvent;
    private String publicName = "";
    private static final int FAST_CLICK_DELAY_TIME = 2000; // 快速点击间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_ask_que);
        // Extras are read before initView because it puts publicName into the header title.
        publicId = getIntent().getStringExtra("publicId");
        publicName = getIntent().getStringExtra("publicName");
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent event) {
        // A recorded video replaces any current selection with its single path and shows the video
        // layout, but only when both the video and thumbnail URIs are non-empty. sendEvent is
        // stored in every case.
        String videoUri = event.getVideoUri();
        picUri = event.getPicUri();
        sendEvent = event;
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(picUri)) {
            filePath.clear();
            filePath.add(videoUri);
            gridview.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(picUri).centerCrop().thumbnail(0.5f).into(con_video);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent event) {
        // Upload result for a video: resIds are passed as videoIds and picIds as the thumbnail,
        // and submitQue folds them into one JSON entry.
        String resIds = event.getRes();
        String picIds = event.getPicUrl();
        if (!TextUtils.isEmpty(resIds) && !TextUtils.isEmpty(picIds)) {
            submitQue(picIds, resIds);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        // A camera capture always adds a single path, so deleting index 0 removes that temporary
        // file once its upload has finished.
        if (isFromCamera) {
            String path = filePath.get(0);
            FileUtils.deletePic(mContext, path);
        }
        List<UpLoadRes> resList = event.getResList();
        // Joins the uploaded ids with commas and trims the trailing one, e.g. ids 5 and 7 give
        // "5,7," then "5,7". An empty list leaves "" and posts with no pictures.
        String resIds = "";
        if (!resList.isEmpty()) {
            for (UpLoadRes res : resList) {
                resIds += res.getId() + ",";
            }
        }
        if (!TextUtils.isEmpty(resIds) && resIds.contains(",")) {
            resIds = resIds.substring(0, resIds.length() - 1);
        }
        submitQue(resIds, "");
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_act_answer_head);

        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText(publicName);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_title = (EditText) findViewById(R.id.edu_f_pb_et_title);
        et_desc = (EditText) findViewById(R.id.edu_f_pb_et_desc);
        gridview = (CustomGridView) findViewById(R.id.edu_f_public_gridview);

        // The adapter gets the filePath list itself; later changes are pushed with setDatas.
        adapter = new PictureGridAdapter(mContext, filePath);
        gridview.setAdapter(adapter);
        // Runs after the adapter exists so the computed column width reaches it too.
        initGridView();

        rl_video = (RelativeLayout) findViewById(R.id.edu_f_ll_videoplayer);
        con_video = (ImageView) findViewById(R.id.edu_f_imv_video);
        con_del = (ImageView) findViewById(R.id.edu_f_imv_del);

        imv_picture = (ImageView) findViewById(R.id.edu_act_answer_picture);
        imv_video = (ImageView) findViewById(R.id.edu_act_answer_video);
        popuwindow = new PicPopuwindow(this);
        tv_submit = (TextView) findViewById(R.id.edu_f_btn_ask_question);
        //注册
        EventBus.getDefault().register(this);
        // Registration comes before the click handlers are set, so any event produced by a
        // selection finds the activity subscribed.
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this returns false the popup is not shown here; onRequestPermissionsResult
                // with code 555 shows it once permission is granted.
                if (PermissionUtil.requestPicturePermissions(AskQueActivity.this, 555)) {
                    flag = false;
                    popuwindow.setTop("从相册中选择");
                    popuwindow.setBottom("拍摄照片");
                    popuwindow.showAtLocation(getWindow().getDecorView());
                }
            }
        });
        imv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.requestPicturePermissions(AskQueActivity.this, 666)) {
                    flag = true;
                    popuwindow.setTop("从相册中选择");
                    popuwindow.setBottom("拍摄视频");
                    popuwindow.showAtLocation(getWindow().getDecorView());
                }
            }
        });
        // The popup's top option opens the gallery: one video in video mode, up to nine images
        // otherwise. Each picker uses its own request code.
        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (flag) {
                    Matisse.from(AskQueActivity.this)
                            .choose(MimeType.ofVideo())
                            .countable(true)
                            .maxSelectable(1)
                            .gridExpectedSize(AskQueActivity.this.mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))//图片列表尺寸
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_VIDEO);
                } else {
                    Matisse.from(AskQueActivity.this)
                            .choose(MimeType.ofImage())
                            .countable(true)
                            .maxSelectable(9)
                            .gridExpectedSize(AskQueActivity.this.mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))//图片列表尺寸
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_IMAGE);
                }
            }
        });
        // The bottom option captures new media, the recorder or the camera, each behind its own
        // permission request code, which onRequestPermissionsResult reuses to continue.
        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (flag) {
                    if (PermissionUtil.requestVideoPermissions(AskQueActivity.this, 777))
                        goRecorde();
                } else {
                    if (PermissionUtil.requestCameraPermissions(AskQueActivity.this, 888))
                        startCamera();
                }
            }
        });
        // Removing a grid item drops the path from the shared list, deletes the file if it came
        // from the camera, and refreshes the adapter.
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    String path = o.toString();
                    if (filePath.contains(path)) {
                        filePath.remove(path);
                    }
                    if (isFromCamera) {
                        FileUtils.deletePic(mContext, path);
                    }
                    adapter.setDatas(filePath);
                }
            }
        });
        // Removing the video deletes the recorder output, if there was any, and empties the
        // selection.
        con_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendEvent != null) {
                    FileUtils.deleteDir(sendEvent.getOutPut());
                    sendEvent = null;
                }
                filePath.clear();
                rl_video.setVisibility(View.GONE);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is required. The debounce is checked only after the title passes, so a
                // rejected tap does not update lastClickTime.
                if (!TextUtils.isEmpty(et_title.getText())) {
                    if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    if (filePath.size() > 0) {
                        EloadingDialog.ShowDialog(mContext, true);
                        // The video layout being visible marks video mode, so one path is uploaded
                        // with its thumbnail; otherwise every image path goes to FileUpLoad.
                        if (rl_video.getVisibility() == View.VISIBLE) {
                            // picUri is null while the background thumbnail from addData is still
                            // being written, so the user is asked to try again.
                            if (!TextUtils.isEmpty(picUri)) {
                                UpLoadUtil.uploadVideo(mContext, filePath.get(0), picUri);
                            } else {
                                ToastUtil.showShortToast("请稍后重试");
                                EloadingDialog.cancle();
                            }
                        } else {
                            FileUpLoad.uploadStringFiles(mContext, filePath);
                        }
                    } else {
                        // With no attachments the question is posted directly with empty id
                        // strings.
                        submitQue("", "");
                    }
                } else {
                    ToastUtil.showShortToast("标题不能为空");
                }
            }
        });
    }

    public void submitQue(String picIds, String videoIds) {
        // With no network it closes the loading dialog opened by the submit handler and posts
        // nothing.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        String content = et_title.getText().toString().trim();
        String desc = "";
        String idjson = "";
        if (!TextUtils.isEmpty(et_desc.getText())) {
            desc = et_desc.getText().toString().trim();
        }
        // Video mode: both ids go into the videoIds JSON and pictureIds is blanked. E.g. videoIds
        // "12" and picIds "34" give videoIds=[{"videoId":"12","thumbId":"34"}] and pictureIds="".
        // Image mode passes picIds such as "5,7" unchanged, with videoIds "".
        if (!TextUtils.isEmpty(videoIds) && !TextUtils.isEmpty(picIds)) {
            idjson = getResJson(videoIds, picIds);
            picIds = "";
        }
        String url = "https://edu.example/api/space/qa/new";
        HttpParams params = new HttpParams();
        params.put("publicId", publicId);
        params.put("title", content);
        params.put("description", desc);
        params.put("msgExt", "");
        params.put("pictureIds", picIds);
        params.put("soundIds", "");
        params.put("videoIds", idjson);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A true result from checkError means the server reply is treated as
                        // failure.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            ToastUtil.showShortToast("发布失败");
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            // Only status 200 counts as success: the screen closes, a
                            // RefreshAnswerEvent(0) is posted and any recording directory is
                            // removed. Every path through this callback ends at the dialog cancel
                            // below.
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("提问成功");
                                finish();
                                EventBus.getDefault().post(new RefreshAnswerEvent(0));
                                if (sendEvent != null) {
                                    FileUtils.deleteDir(sendEvent.getOutPut());
                                    sendEvent = null;
                                }
                            }
                        } else {
                            ToastUtil.showShortToast("发布失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("发布失败");
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Builds a one-element JSON array pairing the video resource id with its thumbnail id.
     */
    private String getResJson(String resIds, String picIds) {
        JsonArray idArray = new JsonArray();
        JsonObject idObj = new JsonObject();
        idObj.addProperty("videoId", resIds);
        idObj.addProperty("thumbId", picIds);
        idArray.add(idObj);
        String jsonString = idArray.toString();
        return jsonString;
    }

    //add path
    public void addData(List<String> paths)
    {
        // Replaces the selection with the given paths and lays them out by flag: video mode shows
        // the single-video preview and hides the grid; image mode does the reverse.
        filePath.clear();
        filePath.addAll(paths);
        if(flag){
            gridview.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            if(!filePath.isEmpty()){
                Glide.with(this).load(filePath.get(0)).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade()
                        .centerCrop().into(new GlideDrawableImageViewTarget(con_video));
                final String videoPath = filePath.get(0);
                // picUri is cleared before the thumbnail thread starts, so a submit tap before it
                // finishes is refused rather than sending an old thumbnail.
                picUri = null;
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The thumbnail is made off the main thread from the local video file and
                        // written to a file whose path becomes picUri.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                        picUri = BitmapUtils.bitmap2File(bitmap, "/Thumbnail");
                    }
                });
            }
        }else{
            gridview.setVisibility(View.VISIBLE);
            rl_video.setVisibility(View.GONE);
            adapter.setDatas(filePath);
        }
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code repeats what its tap or popup option would have done once permission
        // is granted; a denial shows a toast for that media type.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = false;
                popuwindow.setTop("从相册中选择");
                popuwindow.setBottom("拍摄照片");
                popuwindow.showAtLocation(getWindow().getDecorView());
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布图片！");
            }
        } else if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = true;
                popuwindow.setTop("从相册中选择");
                popuwindow.setBottom("拍摄视频");
                popuwindow.showAtLocation(getWindow().getDecorView());
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布视频！");
            }
        } else if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                goRecorde();
            else
                ToastUtil.showShortToast("权限被禁止，无法拍摄视频！");
        } else if (requestCode == 888) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startCamera();
            else
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                try {
                    // Camera result (code 1): the photo is read from the imageUri saved by
                    // startCamera, because the capture wrote to EXTRA_OUTPUT.
                    if (imageUri == null) {
                        return;
                    }
                    imagePath = UriUtil.getPath(AskQueActivity.this, imageUri);
                    Bitmap bitmap;
                    // The photo is decoded only to check that it is readable; if decoding returns
                    // null, nothing is added.
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    // This local list shadows the field; addData copies it into the shared
                    // filePath.
                    List<String> filePath = new ArrayList<>();
                    filePath.add(imagePath);
                    isFromCamera = true;
                    addData(filePath);
                } catch (Exception e) {
                    imageFile = null;
                    e.printStackTrace();
                }
                break;
            case REQUEST_CODE_CHOOSE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery picks replace the selection, and isFromCamera is cleared so these
                    // files are never deleted.
                    List<String> filePath = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    addData(filePath);
                }
                break;
            case REQUEST_CODE_CHOOSE_VIDEO://处理选择的视频
                if (resultCode == Activity.RESULT_OK) {
                    List<String> filePath = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    addData(filePath);
                }
                break;
        }
    }

    //进入视频录制
    public void goRecorde() {
        //录制参数
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true)
                .smallVideoWidth(360)
                .smallVideoHeight(480)
                .recordTimeMax(6000)
                .recordTimeMin(1500)
                .maxFrameRate(20)
                .videoBitrate(600000)
                .captureThumbnailsTime(1)
                .build();
        // Starts the small-video recorder with the config above and SendSmallVideoActivity's class
        // name.
        MediaRecorderActivity.goSmallVideoRecorder(this, SendSmallVideoActivity.class.getName(),config);
    }

    public void startCamera() {
        // If no app can handle the capture intent, nothing happens.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                imageFile = FileUtils.createTmpFile(AskQueActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The temporary file must exist before a Uri is made for it; if creating it failed,
            // the user sees a toast and no camera starts.
            if (imageFile != null && imageFile.exists()) {
                if (Build.VERSION.SDK_INT < 24) {
                    // Android 7.0以下直接使用文件Uri
                    imageUri = Uri.fromFile(imageFile);
                } else {
                    // Android 7.0及以上通过媒体库创建content类型的Uri
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 1 is the case onActivityResult uses for camera captures.
                startActivityForResult(intent, 1);
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }

    private void initGridView() {
        // Portrait phones get exactly three columns sized to fill the width; tablets and landscape
        // get fixed 120dp columns with as many as fit.
        if (null == mContext) {
            return;
        }
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            if (gridview != null) {
                WindowManager wm = getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int w = outMetrics.widthPixels;
                // Removes 70dp of padding and spacing, then splits the rest three ways. E.g. 1080
                // px wide with 70dp = 210 px gives (1080 - 210) / 3 = 290 px.
                rawWidth = (w - DensityUtil.dip2px(mContext, 70)) / 3;
                if (adapter != null) {
                    adapter.setRawWidth(rawWidth);
                }
                gridview.setNumColumns(3);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        } else {
            rawWidth = DensityUtil.dip2px(mContext, 120);
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
            }
            if (gridview != null) {
                gridview.setNumColumns(GridView.AUTO_FIT);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView; the recorder output directory is also removed if
        // the question was never posted.
        EventBus.getDefault().unregister(this);
        if (sendEvent != null) {
            FileUtils.deleteDir(sendEvent.getOutPut());
            sendEvent = null;
        }
    }
}
