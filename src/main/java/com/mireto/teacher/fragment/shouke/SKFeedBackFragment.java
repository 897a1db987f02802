/*
 * Shows a classroom's paged feedback list and uploads new feedback (gallery picks, camera photos,
 * recorded videos, SD-card files) for the classroom id held by the host activity. Upload results
 * come back as event-bus events, and AddClassRoomRes posts the resulting ids as picture, video or
 * resource ids. It chooses among them using the shared `flag`, so each upload path must set `flag`
 * before its results arrive. After a successful post it broadcasts a command through SpaceUtil and
 * reloads page one. The loaded models are flattened into one row per picture, video or file. A
 * second request then fills in each row's head image URL.
 */
package com.mireto.teacher.fragment.shouke;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.MediaFile;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SendSmallVideoActivity;
import com.mireto.parent.entity.FileChoseEvent;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.SKCommonActivity;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.SKFBChildAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.FBChildEntity;
import com.mireto.teacher.entity.VideoThumb;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

/**
 * The inflated view is cached in `view`, so initView, and with it the event-bus registration, runs
 * only for the first onCreateView of an instance.
 */
public class SKFeedBackFragment extends Fragment {
    private View view;

    private Context mContext;

    /**
     * Kept so onDestroy can delete the output directory of the last recorded video.
     */
    private VideoUrlEvent sendEvent;
    /**
     * Shared by addData, onVideoEvent and onResEvent. For a camera photo, entry 0 is the temporary
     * file deleted once the upload result arrives.
     */
    private List<String> filePath = new ArrayList<>();
    //flag = 0是图片，flag =  1是视频
    private int flag = 0;

    //上传时使用
    private ImageView imv_picture;
    private ImageView imv_video;
    private ImageView imv_camera;
    private ImageView imv_file;
    private ShoukeActivity act;//父级Activity
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    /**
     * Set true only after a camera capture, so onResEvent deletes the captured file instead of a
     * user's gallery file.
     */
    private boolean isFromCamera;//是否是照相的图片

    //RecycleView
    private RecyclerView rv_feedback;
    private SKFBChildAdapter adapter;
    private List<FBChildEntity> datas = new ArrayList<>();
    //分页
    private int pageNo = 1;
    private int pageSize = 10;

    //下拉刷新
    private SmartRefreshLayout refresh;
    private LinearLayout ll_res;

    /**
     * Thumbnail files generated for video uploads. They are deleted and the list is cleared when a
     * result arrives while `flag` is 1.
     */
    private List<String> thumbList = new ArrayList<>();

    public SKFeedBackFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a ShoukeActivity. The classroom id and the fragment
        // switching used below come from it.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_sk_feed_back, container, false);
            initView();
        }
        return view;
    }

    /**
     * 添加视频
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent event) {
        // Both URIs must be non-empty before anything is uploaded, but `flag` becomes 1 in every
        // case.
        String videoUri = event.getVideoUri();
        String picUri = event.getPicUri();
        sendEvent = event;
        flag = 1;
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(picUri)) {
            filePath.clear();
            filePath.add(videoUri);
            // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. A larger file shows a toast and
            // uploads nothing.
            if (FileUtils.getFileSize(filePath.get(0)) > 20 * 1024 * 1024) {
                ToastUtil.showShortToast("上传视频不能超过20M");
                return;
            }
            UpLoadUtil.uploadVideo(mContext, filePath.get(0), picUri);
        }
    }


    /**
     * 添加sd卡文件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(FileChoseEvent event) {
        // With flag 2, AddClassRoomRes sends the returned ids as resourceIds.
        flag = 2;
        List<SDFile> fileList = event.getFileList();
        EloadingDialog.ShowDialog(mContext, true);
        // The loading dialog opened here is closed by AddClassRoomRes on every path that reaches
        // its request callback or its early checks.
        FileUpLoad.uploadSDFiles(mContext, fileList);
    }

    /**
     * 创建RoomResource
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent event) {
        // The thumbnail id goes in as the first argument and the video id as the second. With
        // `flag` at 1 and both present, AddClassRoomRes builds a single videoId/thumbId pair.
        flag = 1;
        String resIds = event.getRes();
        String picIds = event.getPicUrl();
        if (!TextUtils.isEmpty(resIds) && !TextUtils.isEmpty(picIds)) {
            AddClassRoomRes(picIds, resIds);
        }
    }


    /**
     * 上传完成后，用返回的资源提交课堂反馈
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
//        用完删除
        if (isFromCamera) {
            // Removes the temporary camera file once its upload has produced ids.
            String path = filePath.get(0);
            com.mireto.common.utils.FileUtils.deletePic(mContext, path);
        }
        if (flag == 1) {
            for (String path : thumbList) {
                com.mireto.common.utils.FileUtils.deletePic(mContext, path);
            }
            thumbList.clear();
        }

        List<UpLoadRes> resList = event.getResList();
        // Joins the returned ids. For ids 5 and 7 the loop gives "5,7,", and the trim below leaves
        // "5,7".
        String resIds = "";
        if (!resList.isEmpty()) {
            for (UpLoadRes res : resList) {
                resIds = resIds + res.getId() + ",";
            }
        }
        if (!TextUtils.isEmpty(resIds) && resIds.contains(",")) {
            resIds = resIds.substring(0, resIds.length() - 1);
        }
        if (!TextUtils.isEmpty(resIds)) {
            // Every upload kind passes its joined ids as the first argument. AddClassRoomRes then
            // uses `flag` to decide whether they are picture ids, alternating video and thumbnail
            // ids, or resource ids.
            AddClassRoomRes(resIds, "");
        }
    }

    /**
     * 刷新数据
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshFileEvent event) {
        // Only a refresh value of 1 reloads, and it starts again from page one.
        if (event.getRefresh() == 1) {
            initDatas(true);
        }
    }

    private void initView() {
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        rv_feedback = view.findViewById(R.id.edu_f_sk_feed_rv);
        rv_feedback.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new SKFBChildAdapter(mContext, datas);
        rv_feedback.setAdapter(adapter);
        ll_res = view.findViewById(R.id.edu_f_answer_ll_res);
        imv_picture = view.findViewById(R.id.edu_act_answer_picture);
        imv_video = view.findViewById(R.id.edu_act_answer_video);
        imv_camera = view.findViewById(R.id.edu_act_take_photo);
        imv_file = view.findViewById(R.id.edu_act_file);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        initDatas(true);

        setClick();
    }

    /**
     * 分页加载课堂反馈数据
     */
    private void initDatas(boolean refresh) {
        // A refresh resets the page even when the checks below stop the request.
        if (refresh) {
            pageNo = 1;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Without a classroom id nothing is requested and the list stays as it is.
        if (TextUtils.isEmpty(act.getClassRoomId())) {
            return;
        }
        // A load-more moves to the next page only once the request is really sent; a failed
        // load steps it back so the same page is asked for next time.
        if (!refresh) {
            pageNo++;
        }
        String url = "https://www.eduapp.example/api/classroom/resource/list?classroomId=" + act.getClassRoomId() + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        GetRequest<PageModel<List<FeedBackModel>>> request = OkGo.<PageModel<List<FeedBackModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new PageCallback<PageModel<List<FeedBackModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<FeedBackModel>>> response) {
                // A body the check flags as an error leaves the list untouched and undoes the
                // load-more page step.
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error) {
                    if (pageNo > 1) pageNo--;
                    return;
                }
                List<FeedBackModel> data = response.body().getList();
                // Page one replaces the list, so a refresh does not duplicate rows. Later pages
                // append.
                if (pageNo == 1) {
                    datas.clear();
                }

                if (data != null && !data.isEmpty()) {
                    String ids = "";
                    for (FeedBackModel model : data) {
                        String resId = model.getHeadId();
                        // Head ids are gathered without repeats for one detail request. The repeat
                        // check matches whole comma-separated ids in the joined string.
                        if (!TextUtils.isEmpty(resId) && !("," + ids).contains("," + resId + ",")) {
                            // Example: with ids "12," and head id "2", ",12," does not contain
                            // ",2,", so ids becomes "12,2,".
                            ids = ids + resId + ",";
                        }
                        appendModel(model);
                    }
                    // dealModel is applied to every row in the list, including rows from earlier
                    // pages.
                    for (FBChildEntity child : datas) {
                        SpaceUtil.dealModel(child, adapter);
                    }
                    // Drops the trailing comma, so "12,2," becomes "12,2".
                    if (!TextUtils.isEmpty(ids)) ids = ids.substring(0, ids.length() - 1);

                    if (!TextUtils.isEmpty(ids)) {
                        // The head URLs arrive asynchronously and are written into the rows
                        // already in `datas`.
                        getResourceList(ids);
                    }
                }
                if (adapter != null)
                    adapter.setDatas(datas);
            }

            @Override
            public void onError(Response<PageModel<List<FeedBackModel>>> response) {
                super.onError(response);
                if (pageNo > 1) pageNo--;
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    /**
     * 填数据
     *
     * @param model
     */
    private void appendModel(FeedBackModel model) {
        // Turns one model into rows of a single kind. Picture ids win over video JSON, and video
        // JSON wins over file ids. The status is 0, 1 or 2 respectively, and only a model's first
        // row carries its creation date.
        String picResIds = model.getPictureIds();
        String json = model.getVideoIds();
        String fileResIds = model.getResourceIds();
        String headId = model.getHeadId();
        List<FBChildEntity> childDatas = new ArrayList<>();
        if (!TextUtils.isEmpty(picResIds)) {
            // "a,b" gives two picture rows. A single id without a comma gives one row. Java's
            // split drops trailing empty pieces, so "a,b," also gives two rows.
            if (picResIds.contains(",")) {
                String[] picList = picResIds.split(",");
                int index = 0;
                for (String resId : picList) {
                    FBChildEntity entity = new FBChildEntity();
                    entity.setPictureIds(resId);
                    entity.setStatu(0);
                    if (index == 0) {
                        entity.setCreateDate(model.getCreateDate());
                    }
                    childDatas.add(entity);
                    index++;
                }
            } else {
                FBChildEntity entity = new FBChildEntity();
                entity.setPictureIds(picResIds);
                entity.setStatu(0);
                entity.setCreateDate(model.getCreateDate());
                childDatas.add(entity);
            }
        } else if (!TextUtils.isEmpty(json)) {
            try {
                // The video field is a JSON array of VideoThumb. Each element is re-serialised as
                // a one-element array, so each row holds the JSON for exactly one video. A parse
                // failure is only printed and adds no rows for this model.
                List<VideoThumb> videoList = Convert.jsonToList(json, VideoThumb[].class);
                int index = 0;
                for (VideoThumb child : videoList) {
                    List<VideoThumb> childList = new ArrayList<>();
                    childList.add(child);
                    // Gson escapes characters such as '=' and '&' by default. Disabling HTML
                    // escaping keeps them literal in the stored JSON.
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String objStr = gson.toJson(childList);
                    FBChildEntity entity = new FBChildEntity();
                    entity.setVideoIds(objStr);
                    entity.setStatu(1);
                    if (index == 0) {
                        entity.setCreateDate(model.getCreateDate());
                    }
                    childDatas.add(entity);
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(fileResIds)) {
            if (fileResIds.contains(",")) {
                String[] picList = fileResIds.split(",");
                int index = 0;
                for (String resId : picList) {
                    FBChildEntity entity = new FBChildEntity();
                    entity.setResourceIds(resId);
                    entity.setStatu(2);
                    if (index == 0) {
                        entity.setCreateDate(model.getCreateDate());
                    }
                    childDatas.add(entity);
                    index++;
                }
            } else {
                FBChildEntity entity = new FBChildEntity();
                entity.setResourceIds(fileResIds);
                entity.setStatu(2);
                entity.setCreateDate(model.getCreateDate());
                childDatas.add(entity);
            }
        }

        // Each row carries its model's head id, which getResourceList uses to attach the head URL.
        for (FBChildEntity child : childDatas) {
            child.setHeadId(headId);
        }
        datas.addAll(childDatas);
    }

    private void setClick() {
        imv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request codes 555, 666 and 777 are matched in onRequestPermissionsResult, which
                // repeats the same action once the permission is granted.
                if (PermissionUtil.requestPicturePermissions(act, 555)) {
                    // The picker allows up to 9 items. Its result is handled under
                    // REQUEST_CODE_CHOOSE_IMAGE in onActivityResult.
                    Matisse.from(act)
                            .choose(MimeType.ofAll())
                            .countable(true)
                            .maxSelectable(9)
                            .gridExpectedSize(
                                    mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_IMAGE);
                }
            }
        });

        imv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtil.requestPicturePermissions(act, 666)) {
                    goRecorde();
                }
            }
        });

        imv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtil.requestCameraPermissions(act, 777)) {
                    startCamera();
                }
            }
        });

        imv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SKCommonActivity hosting SKFileTxtFragment for the same classroom. Files
                // chosen there are expected back through the FileChoseEvent handler.
                Intent intent = new Intent(mContext, SKCommonActivity.class);
                intent.putExtra("fragment", "SKFileTxtFragment");
                intent.putExtra("classRoomId", act.getClassRoomId());
                mContext.startActivity(intent);
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh indicator is closed after 2000 ms whether or not the request has
                // finished.
                initDatas(true);
                refreshlayout.finishRefresh(2000);
            }
        });

        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initDatas(false);
                // The load-more indicator is closed at once, while the request keeps running
                // asynchronously.
                refresh.finishLoadmore();
            }
        });

        // Single selection: every row is unchecked before the tapped one is checked.
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof FBChildEntity) {
                    FBChildEntity childEntity = (FBChildEntity) o;
                    for (FBChildEntity entity : datas) {
                        entity.setCheck(false);
                    }
                    childEntity.setCheck(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setAssCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // A resource id such as "r1" becomes [{"resourceId":"r1","sort":1}]. It is stored
                // on the activity before switching to its fragment 4.
                if (o instanceof String) {
                    String resId = o.toString();
                    JsonArray idArray = new JsonArray();
                    JsonObject idObj = new JsonObject();
                    idObj.addProperty("resourceId", resId);
                    idObj.addProperty("sort", 1);
                    idArray.add(idObj);
                    String json = idArray.toString();
                    act.setFbJson(json);
                    act.switchFragment(4);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch checks only the first grant result, and an empty result array counts as
        // denied.
        if (requestCode == 555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Matisse.from(act)
                        .choose(MimeType.ofAll())
                        .countable(true)
                        .maxSelectable(9)
                        .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_CHOOSE_IMAGE);
            } else {
                ToastUtil.showShortToast("权限被禁止，无法上传图片或视频！");
            }
        } else if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goRecorde();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄视频！");
            }
        } else if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    public String imagePath;
    public File imageFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE: {
                // A cancelled picker uploads nothing.
                if (resultCode == Activity.RESULT_OK) {
                    // This local list shadows the field, and addData copies it into the field.
                    List<String> filePath = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    // The first path alone decides the kind for the whole selection. File types
                    // strictly between 30 and 40 give flag 0, and any other type, or an unknown
                    // one, gives flag 1.
                    MediaFile.MediaFileType type = MediaFile.getFileType(filePath.get(0));
                    if (type != null) {
                        flag = (type.getFileType() > 30) & (type.getFileType() < 40) ? 0 : 1;
                    } else {
                        flag = 1;
                    }
                    addData(filePath);
                }
            }
            break;
            // Request code 1 comes from startCamera. The result code is not checked, so an image
            // that fails to decode ends the handling without an upload.
            case 1: {
                try {
                    if (imageUri == null) {
                        return;
                    }
                    // The uploaded file is identified by the path resolved from the URI the camera
                    // wrote to.
                    imagePath = UriUtil.getPath(mContext, imageUri);
                    Bitmap bitmap;
                    // Decoding serves only as a check that the camera actually stored an image.
                    // The stream is closed by try-with-resources.
                    try (InputStream in = act.getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    List<String> filePath = new ArrayList<>();
                    filePath.add(imagePath);
                    isFromCamera = true;
                    flag = 0;
                    addData(filePath);
                } catch (Exception e) {
                    // Any failure here clears the stored file and uploads nothing.
                    imageFile = null;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加数据源
     *
     * @param paths
     */
    public void addData(List<String> paths) {
        // Replaces any earlier selection, so each call uploads only its own paths.
        filePath.clear();
        filePath.addAll(paths);

        if (flag == 1) {
            if (!filePath.isEmpty()) {
                // The 20 MB limit applies to the combined size of all selected videos. For
                // example, two 12 MB files total 24 MB and are refused.
                long totalSize = 0l;
                for (String path : filePath) {
                    totalSize += FileUtils.getFileSize(path);
                }
                if (totalSize > 20 * 1024 * 1024) {
                    ToastUtil.showShortToast("上传视频不能超过20M");
                    return;
                }
                EloadingDialog.ShowDialog(mContext, true);
                // Thumbnails are created on a pool thread. The list alternates video and thumbnail
                // paths, e.g. [v1, t1, v2, t2], and getResJson(String) later reads the joined
                // result ids in that alternating order.
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<String> videoPath = new ArrayList<>();
                        int index = 1;
                        for (String path : filePath) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                            // Files are named "/Thumbnail_01", "/Thumbnail_02" and so on,
                            // following the loop index that starts at 1.
                            String picUri = BitmapUtils.bitmap2File(bitmap, "/Thumbnail_0" + index);
                            videoPath.add(path);
                            videoPath.add(picUri);
                            thumbList.add(picUri);
                            index++;
                        }
                        // The upload's outcome comes back as a ResListEvent, handled by
                        // onResEvent.
                        FileUpLoad.uploadStringFiles(mContext, videoPath);
                    }
                });
            }
        } else {
            if (!filePath.isEmpty()) {
                EloadingDialog.ShowDialog(mContext, true);
                // Pictures and other files are uploaded as they are, without thumbnails or a size
                // limit.
                FileUpLoad.uploadStringFiles(mContext, filePath);
            }
        }
    }

    /**
     * 添加课堂反馈资源
     */
    private void AddClassRoomRes(String picIds, String videoIds) {
        // Each early return closes the loading dialog opened by the upload path.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        if (TextUtils.isEmpty(act.getClassRoomId())) {
            EloadingDialog.cancle();
            return;
        }
        String idjson = "";
        String resIds = "";

        // Case 0 leaves the ids in picIds, which are sent as pictureIds.
        switch (flag) {
            case 0:

                break;
            case 1://视频
                // Two separate ids form one pair. Otherwise picIds is treated as alternating video
                // and thumbnail ids.
                if (!TextUtils.isEmpty(videoIds) && !TextUtils.isEmpty(picIds)) {
                    idjson = getResJson(videoIds, picIds);
                } else {
                    idjson = getResJson(picIds);

                }
                // Cleared so video ids are not also sent as picture ids.
                picIds = "";
                break;
            case 2://其它
                // Moves the ids into resourceIds, so flag 2 sends only resource ids.
                resIds = picIds;
                picIds = "";
                break;
        }

        // With all three fields empty there is nothing to post.
        if (TextUtils.isEmpty(picIds) & TextUtils.isEmpty(idjson) & TextUtils.isEmpty(resIds))
            return;
        // Final copies so the response callback can put the same values in the broadcast remarks.
        final String pictureIds = picIds;
        final String videojson = idjson;
        final String resourceIds = resIds;

        String url = "https://www.eduapp.example/api/classroom/resource/add";

        HttpParams params = new HttpParams();
        params.put("classroomId", act.getClassRoomId());
        params.put("pictureIds", picIds);
        params.put("videoIds", idjson);
        params.put("resourceIds", resIds);

        PostRequest<String> postRequest = OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);

        postRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) {
                    ToastUtil.showShortToast("发布失败");
                    EloadingDialog.cancle();
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);

                if (info != null) {
                    // Only status 200 counts as success. It pushes a command describing the posted
                    // ids to "/app/command" and reloads page one. Any other status closes the
                    // dialog without a toast.
                    if (info.getStatus() == 200) {
                        ToastUtil.showShortToast("文件上传成功");
                        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(),
                                "classFeedback", "uploadSuccess");
                        Remarks remarks = new Remarks(pictureIds, "", videojson, resourceIds);
                        command.setRemarks(remarks);
                        // The broadcast uses SpaceUtil.classRoomId, while the request above uses
                        // the activity's classroom id.
                        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);

                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                        String objStr = gson.toJson(echoModel);
                        SpaceUtil.pushMessage("/app/command", objStr);
                        initDatas(true);
                    }

                } else
                    ToastUtil.showShortToast("文件上传失败");
                EloadingDialog.cancle();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("文件上传失败");
                EloadingDialog.cancle();
            }
        });
    }


    /**
     * 获取reslist
     *
     * @param resIds
     * @param picIds
     * @return
     */
    private String getResJson(String resIds, String picIds) {
        // ("v9", "t9") gives [{"videoId":"v9","thumbId":"t9"}].
        JsonArray idArray = new JsonArray();
        JsonObject idObj = new JsonObject();
        idObj.addProperty("videoId", resIds);
        idObj.addProperty("thumbId", picIds);
        idArray.add(idObj);
        String json = idArray.toString();
        return json;
    }

    private String getResJson(String resIds) {
        // "v1,t1,v2,t2" gives [{"videoId":"v1","thumbId":"t1"},{"videoId":"v2","thumbId":"t2"}].
        // An odd last id is never added because the pair is added only on the thumbnail. Input
        // without a comma returns "".
        if (resIds.contains(",")) {
            String[] resList = resIds.split(",");
            JsonArray idArray = new JsonArray();
            JsonObject idObj = new JsonObject();
            int i = 1;

            for (String res : resList) {
                if (i % 2 != 0) {
                    idObj = new JsonObject();
                    idObj.addProperty("videoId", res);
                } else {
                    idObj.addProperty("thumbId", res);
                    idArray.add(idObj);
                }
                i++;
            }

            String json = idArray.toString();
            return json;
        } else {
            return "";
        }
    }

    /**
     * 在资源列表里面查出数据
     *
     * @param resIds
     */
    public void getResourceList(String resIds) {
        // Sends the joined head ids together with the user id stored in shared preferences.
        String url = "https://www.eduapp.example/resource/resourceController/getResourcesDetailInfo?ids=" + resIds +
                "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // A flagged error leaves the rows without head URLs.
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    return;
                }
                List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                if (resList != null && !resList.isEmpty()) {
                    // Every row whose head id matches a returned resource gets that resource's
                    // full path. Rows from earlier pages are matched again too.
                    for (FBChildEntity entity : datas) {
                        String resId = entity.getHeadId();
                        for (EduResource res : resList) {
                            if (TextUtils.equals(resId, res.getId())) {
                                String fullPath = res.getFullPath();
                                entity.setHeadUrl(fullPath);
                            }
                        }
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 拍摄短视频
     */
    public void goRecorde() {
        // Records a full-screen 360×480 clip with the limits given below. The recorder is started
        // from the host activity with SendSmallVideoActivity as its follow-up screen.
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
        MediaRecorderActivity.goSmallVideoRecorder(act, SendSmallVideoActivity.class.getName(), config);
    }

    /**
     * Set by startCamera and read back when the camera result arrives under request code 1.
     */
    public Uri imageUri;

    /**
     * 拍照获取图片
     */
    public void startCamera() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // If no app can handle the capture intent, the click does nothing.
        if (getImageByCamera.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                imageFile = com.mireto.common.utils.FileUtils.createTmpFile(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageFile != null && imageFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(imageFile);
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(getImageByCamera, 1);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(getImageByCamera, 1);
                }
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the last recorded video's output directory, if any, after leaving the event bus.
        EventBus.getDefault().unregister(this);
        if (sendEvent != null) {
            com.mireto.common.utils.FileUtils.deleteDir(sendEvent.getOutPut());
            sendEvent = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing feedback videos when the fragment leaves the foreground.
        MyJzvdStd.releaseAllVideos();
    }
}
