/*
 * Lets the user compose a space post with text and at most one video, pick the scope it is
 * published to, and send it to the server. A video arrives in one of two ways: addData hands over
 * picked paths and OffThread builds a preview that the handler shows, or a recorded-video
 * VideoUrlEvent supplies the video and a ready thumbnail. filePath holds the chosen video,
 * sendEvent holds the recording whose output folder must be deleted, and currentCheck and type
 * hold the chosen scope. The no-argument publicVideo compresses the video on a pool thread and
 * hands it to UpLoadUtil. A VideoResEvent carrying resource ids then reaches onResEvent, which
 * calls the two-argument publicVideo to post the message.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.adapter.PicGridAdapter;
import com.mireto.parent.entity.PictureModel;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.UserOrgan;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host must be a SpaceGeralActivity, because onAttach casts to it and the recorder, drop-down
 * and popup are all built on it.
 */
public class PublicVideoFragment extends Fragment {

    private View view;
    private SpaceGeralActivity act;
    private EditText et_content;
    private CustomGridView gridview;
    private PicGridAdapter adapter;
    /**
     * Passed to Matisse.forResult so the album pick returns under this code.
     */
    private int REQUEST_CODE_CHOOSE_VIDEO = 22;//视频请求码
    /**
     * Grid items; initData seeds it with a single PictureModel(true) entry, which the grid shows
     * while no video is set.
     */
    private List<PictureModel> datas = new ArrayList<>();
    private PicPopuwindow popuwindow;
    private RelativeLayout rl_container;
    private ImageView imv_video;
    private ImageView imv_del;
    private TextView tv_sendTo;
    private SpaceDropView sendToPop;
    /**
     * Stays null until the drop-down reports a choice; getJsonString then falls back to the
     * personal space.
     */
    private CheckEntity currentCheck;//选中的选项
    /**
     * Screen width in pixels, read in initView and used by OffThread to size the preview.
     */
    private int width;
    private Context mContext;
    /**
     * This is read by OffThread. addData sets it, while a posted thumbnail, a failed attempt
     * and onDestroy clear it.
     */
    boolean working = true;//线程的开始和停止
    /**
     * Only the first entry is ever read. When it is empty, publicVideo() skips the upload and
     * posts text only.
     */
    private List<String> filePath = new ArrayList<>();
    /**
     * Last recording event; its output folder is deleted on the delete button, in onDestroy and
     * after the upload has run.
     */
    private VideoUrlEvent sendEvent;

    //获取视频截图
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj instanceof Bitmap) {
                    // Swaps the add-picture grid for the video preview before the bitmap is set.
                    if (gridview!=null&&rl_container!=null){
                        gridview.setVisibility(View.GONE);//显示视频
                        rl_container.setVisibility(View.VISIBLE);
                    }
                    if (imv_video!=null){
                        imv_video.setImageBitmap((Bitmap) msg.obj);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Options for the scope drop-down; each entry's getNickName is parsed as the scope type, and
     * getId is sent as the scopeId.
     */
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    /**
     * Scope type sent with RefreshEvent after a successful post; the default of 1 matches the
     * personal-space default in getJsonString.
     */
    private int type=1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is of any other type.
        act = (SpaceGeralActivity) getActivity();
        mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses it and initView, with its EventBus
        // registration, runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_select_video, container, false);
            initView();
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent event) {
        String resIds = event.getRes();
        String picIds = event.getPicUrl();
        // Both ids must be non-empty; otherwise the event is ignored and nothing is posted.
        if (!TextUtils.isEmpty(resIds)&&!TextUtils.isEmpty(picIds)) {
            publicVideo(resIds,picIds);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent event) {
        String videoUri = event.getVideoUri();
        String picUri=event.getPicUri();
        // Kept even when the URIs are empty, so its output folder is still deleted later.
        sendEvent = event;
        if (!TextUtils.isEmpty(videoUri)&&!TextUtils.isEmpty(picUri)) {
            // A recording replaces any earlier pick, leaving exactly one path.
            filePath.clear();
            filePath.add(videoUri);
            gridview.setVisibility(View.GONE);
            rl_container.setVisibility(View.VISIBLE);
            // The thumbnail is decoded from the file path on the main thread, because subscribers
            // here run in MAIN mode.
            Bitmap bitmap = BitmapFactory.decodeFile(picUri);
            imv_video.setImageBitmap(bitmap);
        }
    }

    /**
     * Order matters: the adapter and sendToPop must exist before initData, which calls setDatas on
     * both. setClick needs sendToPop and popuwindow to be built first.
     */
    private void initView() {
        et_content = (EditText) view.findViewById(R.id.edu_f_public_content);
        gridview = (CustomGridView) view.findViewById(R.id.edu_f_public_gridview);
        adapter = new PicGridAdapter(mContext, datas, 1);
        gridview.setAdapter(adapter);
        rl_container = (RelativeLayout) view.findViewById(R.id.edu_f_ll_videoplayer);
        imv_video = (ImageView) view.findViewById(R.id.edu_f_imv_video);
        imv_del = (ImageView) view.findViewById(R.id.edu_f_imv_del);
        tv_sendTo = (TextView) view.findViewById(R.id.edu_f_transmit_to);
        //计算屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // pressColor is colorPrimary, read at index 0, with Color.GREEN used if the theme lacks
        // it.
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        //先设置一个临时集合
        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"), "个人空间", "1"));
        //创建需要转到的部落弹窗
        sendToPop = new SpaceDropView(act, sendList, pressColor);
        sendToPop.setWidth(150);

        popuwindow = new PicPopuwindow(act);
        popuwindow.setTop("从相册中选择");
        popuwindow.setBottom("拍摄视频");
        // Registered once here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        setClick();
    }

    /**
     * 获取空间组织
     */
    private void initData() {
        //添加默认ADDPIC
        datas.add(new PictureModel(true));
        adapter.setDatas(datas);

        //查询空间列表
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://api.example/api/space/msg/organ?userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                // On a server error the current list, holding the personal entry, is kept.
                if (error) {
                    return;
                }
                List<UserOrgan> list = Convert.jsonToList(json, UserOrgan[].class);
                //一个集合请填入三个数据:id,name,scopetype
                sendList.clear();
                sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"), "个人空间", "1"));
                if (list != null && !list.isEmpty()) {
                    for (UserOrgan data : list) {
                        if (!TextUtils.equals("3",data.getType())){
                            //空间类型
                            sendList.add(new CheckEntity(data.getId(),data.getName(),data.getType()));
                        }
                    }
                }
                //重新封装集合
                Map<String, ArrayList> sort = sort(sendList);
                sendList.clear();
                for (Iterator<String> iterator = sort.keySet().iterator(); iterator.hasNext(); ) {
                    String id =iterator.next();
                    ArrayList checkEntities = sort.get(id);
                    sendList.addAll(checkEntities);
                }
                sendToPop.setDatas(sendList);
            }
        });
    }
    /**
     * 排序的方法
     */
    public Map<String, ArrayList> sort(ArrayList userList) {
        TreeMap<String, ArrayList> tm = new TreeMap<>();
        for (int i = 0; i < userList.size(); i++) {
            CheckEntity user = (CheckEntity) userList.get(i);
            if (tm.containsKey(user.getNickName())) {
                ArrayList sortKey = tm.get(user.getNickName());
                sortKey.add(user);
            } else {
                ArrayList sortKey = new ArrayList<CheckEntity>();
                sortKey.add(user);
                tm.put(user.getNickName(), sortKey);
            }
        }
        return tm;
    }


    /**
     * 刷新显示数据
     *
     * @param paths
     */
    public void addData(List<String> paths) {
        // Replaces the current video path and starts a new thumbnail thread on each call.
        filePath.clear();
        filePath.addAll(paths);
        working = true;
        new Thread(new OffThread(act)).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this stops OffThread if it has not started its attempt. The handler is then
        // emptied so a pending thumbnail is not applied.
        working = false;//销毁的时候需要这样操作
        handler.removeCallbacksAndMessages(null);
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        // Deletes the recorder output folder if a recording was never uploaded or removed.
        if (sendEvent != null) {
            FileUtils.deleteDir(sendEvent.getOutPut());//删除文件中的文件
            sendEvent = null;
        }
    }

    /**
     * 异步进行视频的缩略图的抓取
     */
    public class OffThread implements Runnable {

        WeakReference<SpaceGeralActivity> mThreadActivityRef;

        public OffThread(SpaceGeralActivity activity) {
            mThreadActivityRef = new WeakReference<SpaceGeralActivity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // One attempt, skipped if onDestroy already cleared working. working is cleared
            // afterwards whether the attempt succeeded or failed.
            if (working) {
                try {
                    // If filePath is empty this throws and the exception is caught, so no message
                    // is posted.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath.get(0),
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    // The target is the screen width less a 30dp margin, by 200dp high.
                    int desWidth = width - DensityUtil.dip2px(mContext, 30);
                    int desHeight = DensityUtil.dip2px(mContext, 200);
                    //对bitmap进行裁剪
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, desWidth, desHeight);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    working = false;
                }
            }
        }
    }


    private void setClick() {
        tv_sendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the scope list anchored below the "send to" label.
                sendToPop.showAsDropDown(v);
            }
        });

        sendToPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity data) {
                if (data != null) {
                    tv_sendTo.setText(data.getName());
                    currentCheck = data;
                    //空间类型
                    type = Integer.valueOf(currentCheck.getNickName());
                }
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                //检查权限后显示选择弹窗
                if (PermissionUtil.requestPicturePermissions(act, 666)) {
                    showPopuwidow();
                }

            }
        });

        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // 打开相册
                Matisse.from(act)
                        .choose(MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(1)
                        .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_CHOOSE_VIDEO);
            }
        });

        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                //拍摄小视频
                if (PermissionUtil.requestVideoPermissions(act, 777)) {
                    act.goRecorde();
                }
            }
        });
        imv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridview.setVisibility(View.VISIBLE);
                rl_container.setVisibility(View.GONE);
                imv_video.setImageBitmap(null);
                if (sendEvent != null) {
                    FileUtils.deleteDir(sendEvent.getOutPut());//删除文件中的文件
                    sendEvent = null;
                }
                filePath.clear();
            }
        });
    }

    /**
     * 上传视频统一方法
     */
    public void publicVideo() {
        if (!filePath.isEmpty()) {
            //判断文件大小(10M以下)
            long fileSize = FileUtils.getFileSize(filePath.get(0));
            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes and is checked before compression;
            // a larger file gets a toast and no dialog.
            if (fileSize > 10 * 1024 * 1024) {
                ToastUtil.showShortToast("单个上传视频不能超过10M");
                return;
            }
            //进行上传操作（上传视频）
            EloadingDialog.ShowDialog(mContext, true);
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
                    // H.264 with automatic VBR at 15 fps; captureThumbnailsTime(1) sets the time
                    // at which the thumbnail is captured.
                    final LocalMediaConfig mediaConfig = buidler
                            .setVideoPath(filePath.get(0))
                            .captureThumbnailsTime(1)
                            .doH264Compress(new AutoVBRMode())
                            .setFramerate(15)
                            .build();
                    OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(mediaConfig).startCompress();
                    // Passes the compressed video and its thumbnail, not the original file.
                    UpLoadUtil.uploadVideo(mContext, onlyCompressOverBean.getVideoPath(), onlyCompressOverBean.getPicPath());

                    // Runs on the pool thread after the upload call returns, clearing the
                    // recording shared with the main thread.
                    if (sendEvent != null) {
                        FileUtils.deleteDir(sendEvent.getOutPut());//删除文件中的文件
                        sendEvent = null;
                    }
                }
            });
        } else {
            //上传消息
            if (!TextUtils.isEmpty(et_content.getText())) {
                EloadingDialog.ShowDialog(mContext, true);
                // Empty ids leave videoIds as "" in the request.
                publicVideo("", "");
            } else {
                ToastUtil.showShortToast("内容不能为空");
            }
        }
    }

    /**
     * 其他页面（相机）的回到进行数据处理之后的发布视频
     */
    public void publicVideo(String resIds, String picIds) {
        //删除文件夹中的文件
        File externalStorageDirectory =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The folder is deleted even when the network check below fails.
        com.mireto.common.utils.FileUtils.deleteDire(externalStorageDirectory+"/mabeijianxi");//删除文件中的文件
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        String content = "";
        if (!TextUtils.isEmpty(et_content.getText())) {
            content = et_content.getText().toString().trim();
        }
        String scopeJson = getJsonString();
        //获取res集合
        String idjson = "";
        // Both ids are needed; if either is empty, no video is attached.
        if (!TextUtils.isEmpty(resIds) && !TextUtils.isEmpty(picIds)) {
            idjson = getResJson(resIds, picIds);
        }
        String url = "https://api.example/api/space/msg/add";
        HttpParams params = new HttpParams();
        //标识空间动态类型
        params.put("type", "moments");
        params.put("msgText", content);
        params.put("msgExt", "");
        //是否允许分享
        params.put("ifShared", 1);
        params.put("scopeJson", scopeJson);
        params.put("videoIds", idjson);
        PostRequest<String> request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE);
        request.params(params);
        request.execute(new EduCallback<String>() {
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
                    // A parsed reply with any other status closes the dialog without a toast.
                    if (info.getStatus() == 200) {
                        ToastUtil.showShortToast("发布空间动态成功");
                        // Finishes the host, then broadcasts RefreshEvent with the scope type
                        // chosen in the drop-down.
                        act.finish();
                        EventBus.getDefault().post(new RefreshEvent(true,type));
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
     * 设定视频封面图
     */
    private String getResJson(String resIds, String picIds) {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("videoId", resIds);
        object.addProperty("thumbId", picIds);
        array.add(object);
        return array.toString();
    }

    /**
     * 获取集合集合的json字符串
     *
     * @return
     */
    private String getJsonString() {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        if (currentCheck == null) {
            //未选择时默认为个人空间
            object.addProperty("scopeType", 1);
            object.addProperty("scopeId", SharedPreferencesUtil.getString(mContext, "userId"));
        } else {
            object.addProperty("scopeType", Integer.valueOf(currentCheck.getNickName()));
            object.addProperty("scopeId", currentCheck.getId());
        }
        array.add(object);
        return array.toString();
    }


    /**
     * Opens the album/record popup over the root view, and does nothing before initView has run.
     */
    public void showPopuwidow() {
        if (popuwindow != null) {
            if (view != null) {
                popuwindow.showAtLocation(view);
            }
        }
    }

    /**
     * Hides the keyboard for the text field, and only after the context and field exist.
     */
    public void hideInput() {
        if (mContext != null && et_content != null) {
            SoftInputUtil.hideSoftInput(mContext, et_content);
        }
    }
}
