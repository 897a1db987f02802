/*
 * Lets the user write a space post of text plus up to nine pictures, pick who may see it, and
 * publish it. addData takes the selected image paths, and OffThread builds thumbnails off the main
 * thread. It hands them to the handler, which refills datas for the grid adapter. publicImage
 * uploads the pictures; onResEvent then receives the uploaded resources on the main thread, joins
 * their ids and calls publicDynamic, which posts the text, scope JSON and ids. initData loads the
 * scope choices for the dropdown, grouped by sort. datas, filePath, rawWidth and working are
 * shared between the main thread and OffThread.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.adapter.PicGridAdapter;
import com.mireto.parent.entity.PictureModel;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.UserOrgan;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictrueFragment extends Fragment {
    private View view;
    private EditText et_content;
    private TextView tv_publicTo;
    private CustomGridView gridview;
    private SpaceGeralActivity act;
    private PicGridAdapter adapter;
    private PicPopuwindow popuwindow;
    private Context mContext;
    /**
     * Request code handed to Matisse.forResult; because Matisse.from(act) is given the activity,
     * the picker result goes to the hosting activity under this code.
     */
    private int REQUEST_CODE_CHOOSE_IMAGE= 21;
    /**
     * Items shown by the adapter: one thumbnail model per entry of filePath, in the same order,
     * optionally followed by a single add tile (PictureModel(true)). The delete callback relies on
     * that index alignment.
     */
    private List<PictureModel> datas=new ArrayList<>();
    /**
     * Thumbnail edge length in pixels, set by initGridView and read by OffThread when scaling
     * thumbnails.
     */
    private int rawWidth;
    /**
     * Set true by addData before each thumbnail pass; cleared by the pass itself or by onDestroy.
     */
    boolean working=true;
    /**
     * Paths of the selected images; index i matches datas index i.
     */
    private List<String> filePath=new ArrayList<>();
    private SpaceDropView sendToPop;
    /**
     * Runs on the main thread. It finishes the thumbnail list built by OffThread once that thread
     * posts what=1 with the list of models.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if(msg.obj instanceof List){
                    // addData cleared datas before starting the thread, so after this the list
                    // holds only the fresh thumbnails.
                    datas.addAll((List<PictureModel>) msg.obj);
                    // The add tile is appended only while fewer than nine pictures are selected;
                    // with nine paths the grid shows no add tile.
                    if(filePath.size()<9){
                        datas.add(new PictureModel(true));
                    }
                    if(null!=adapter){
                        adapter.setDatas(datas);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    /**
     * Stays null until the user picks a dropdown entry; getScopeJson then falls back to the user's
     * own scope.
     */
    private CheckEntity currentCheck;
    /**
     * Scope type sent in the RefreshEvent after a successful post; it starts at 1 and is replaced
     * by the picked entry's value.
     */
    private int type=1;
    /**
     * When true, filePath[0] is treated as a captured photo file that is deleted after upload or
     * on a picture deletion.
     */
    private boolean isFromCamera;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SpaceGeralActivity; any other host fails this cast.
        act = (SpaceGeralActivity) getActivity();
        mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for later onCreateView calls, so initView, including its
        // EventBus registration, runs once per fragment instance.
        if(null==view){
            view=inflater.inflate(R.layout.parent_f_select_picture,container,false);
            initView();
        }
        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the column layout and thumbnail size, so the grid is measured again.
        initGridView();
    }



    /**
     * Phones in portrait get three columns of (screenWidth − 50dp) / 3; e.g. 1080px at density 3
     * gives (1080 − 150) / 3 = 310px. Tablets and landscape use fixed 120dp columns with AUTO_FIT.
     * The method does nothing until both context and activity are attached.
     */
    private void initGridView() {
        if(null==mContext|null==act){
            return;
        }
        if(ScreenUtil.isPortrait(mContext)&&!ScreenUtil.isPadOnly(mContext)){
            if(gridview!=null){
                WindowManager wm1 = act.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm1.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                rawWidth=(width - DensityUtil.dip2px(mContext, 50))/3;
                if(adapter!=null){
                    adapter.setRawWidth(rawWidth);
                }
                gridview.setNumColumns(3);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        }else {
            rawWidth=DensityUtil.dip2px(mContext,120);
            if(adapter!=null){
                adapter.setRawWidth(rawWidth);
            }
            if(gridview!=null){
                gridview.setNumColumns(GridView.AUTO_FIT);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        }

    }

    private void initView() {
        et_content = (EditText) view.findViewById(R.id.edu_f_public_content);
        tv_publicTo = (TextView) view.findViewById(R.id.edu_f_transmit_to);
        gridview = (CustomGridView) view.findViewById(R.id.edu_f_public_gridview);
        // The adapter is built on the same datas list; later changes are pushed with setDatas.
        adapter=new PicGridAdapter(mContext,datas,0);
        gridview.setAdapter(adapter);
        initGridView();
        popuwindow = new PicPopuwindow(act);
        popuwindow.setTop("从相册中选择");
        popuwindow.setBottom("拍摄照片");

        int colorPress[] = {R.attr.colorPrimary, R.attr.appbglight};
        // Only index 0, the primary color, is read; the fallback color applies when the theme does
        // not define it.
        TypedArray themeArray = mContext.obtainStyledAttributes(colorPress);
        int dpColorPrimary = themeArray.getColor(0, 0xff00ff00);
        themeArray.recycle();
        // Seeds the dropdown with the user's own scope, so it has an entry even if the
        // organization request below fails or never runs.
        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext, "userId"), "个人空间", "1"));
        sendToPop = new SpaceDropView(act, sendList, dpColorPrimary);
        sendToPop.setWidth(150);
        // Paired with the unregister in onDestroy; initView runs once per instance, so
        // registration happens once.
        EventBus.getDefault().register(this);
        initData();
        setClick();
    }
    /**
     * Joins the uploaded ids with commas and drops the trailing one: ids 4 and 7 give "4,7," and
     * then "4,7". An empty list gives "", which publishes without pictures. A camera capture is
     * deleted first, as it is no longer needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        if(isFromCamera){
            String path=filePath.get(0);
            FileUtils.deletePic(mContext,path);
        }
        List<UpLoadRes> resList = event.getResList();
        String resIds="";
        if(!resList.isEmpty()){
            for(UpLoadRes res:resList){
                resIds+=res.getId()+",";
            }
        }
        if(!TextUtils.isEmpty(resIds)){
            if(resIds.contains(",")){
                resIds=resIds.substring(0,resIds.length()-1);
            }
        }
        publicDynamic(resIds);
    }

    /**
     * The add tile is added before the network check, so the picker button appears even offline.
     * On success, sendList is rebuilt: the user's own scope first, then each returned organization
     * whose type is not "3", then the whole list is regrouped by sort.
     */
    private void initData() {
        datas.add(new PictureModel(true));
        adapter.setDatas(datas);
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url= "https://www.campus-space.example/api/space/msg/organ?userId="+SharedPreferencesUtil.getString(mContext,"userId");
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean b = ConnectUtil.checkError(mContext, json, "");
                        if (b){
                            return;
                        }
                        List<UserOrgan> list=  Convert.jsonToList(json, UserOrgan[].class);
                        sendList.clear();
                        sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext,"userId"),"个人空间","1"));
                        if (null!=list&& !list.isEmpty()){
                            for (UserOrgan organ:list){
                                //过滤掉类型为3的机构
                                if (!TextUtils.equals("3",organ.getType())) {
                                    sendList.add(new CheckEntity(organ.getId(), organ.getName(), organ.getType()));
                                }
                            }
                        }
                        // sort groups entries by type through a TreeMap, so the groups come out in
                        // string order of their keys ("1" before "2", but "10" also before "2");
                        // entries keep their order inside a group.
                        Map<String ,ArrayList> map = sort(sendList);
                        sendList.clear();
                        Iterator<String> iter = map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            ArrayList list2 = map.get(key);
                            sendList.addAll(list2);
                        }
                        sendToPop.setDatas(sendList);
                    }
                });

    }
    /**
     * Returns a TreeMap keyed by each CheckEntity's getNickName value, the value the dropdown
     * callback and getScopeJson parse as the scope type; each entry is appended to its key's list.
     */
    public Map<String,ArrayList> sort(ArrayList list ){
        Map<String,ArrayList> cruMap = null;
        TreeMap<String,ArrayList>  tm = new TreeMap<String, ArrayList>();
        for(int i = 0; i < list.size(); i++){
            CheckEntity s = (CheckEntity) list.get(i);
            if(tm.containsKey(s.getNickName())){
                ArrayList group = tm.get(s.getNickName());
                group.add(s);
            }else{
                ArrayList tem = new ArrayList();
                tem.add(s);
                tm.put(s.getNickName(),tem);
            }
        }
        cruMap = tm;
        return  cruMap;
    }

    /**
     * Replaces the whole selection. The grid is not updated until the handler receives the new
     * thumbnails. Each call starts a new thread.
     */
    public void addData(List<String> paths) {
        datas.clear();
        filePath.clear();
        filePath.addAll(paths);
        working=true;
        new Thread(new OffThread(act)).start();    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps OffThread from starting its pass if it has not checked `working` yet.
        working=false;
        // Drops any pending thumbnail message, so the adapter is not updated after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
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
            // One pass, skipped if onDestroy already cleared `working`. `working` is cleared
            // afterwards whether the pass succeeded or failed.
            if (working){
                try {
                    final List<PictureModel> models=new ArrayList<>();
                    for(String path:filePath){
                        Bitmap softbitmap=null;
                        try {
                            // First tries the media store's thumbnail for the path. ThumbnailUtils
                            // option 2 is OPTIONS_RECYCLE_INPUT, which frees the source bitmap
                            // once it has been scaled.
                            String imageId=BitmapUtils.getImageIdFromPath(mContext.getContentResolver(),path);
                            Bitmap bitmap= BitmapUtils.getThumbnailsFromImageId(mContext.getContentResolver(),imageId);
                            softbitmap = ThumbnailUtils.extractThumbnail(bitmap, rawWidth, rawWidth, 2);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Falls back to decoding the file directly when the lookup throws or
                        // yields no bitmap; extractThumbnail returns null for a null source.
                        if(softbitmap==null){
                            softbitmap=BitmapUtils.getImageThumbnail(path,rawWidth,rawWidth);
                        }
                        // A model is added for every path, even with a null bitmap, so models stay
                        // index-aligned with filePath.
                        PictureModel model=new PictureModel(softbitmap);
                        models.add(model);
                    }
                    // Adapter updates must happen on the main thread, so the models are handed to
                    // the handler.
                    Message message=new Message();
                    message.obj=models;
                    message.what=1;
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    working=false;
                }
            }
        }
    }
    private void setClick() {
        tv_publicTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPop.showAsDropDown(v);
            }
        });
        sendToPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(final CheckEntity checkEntity) {
                if (null == checkEntity) {
                    return;
                }
                tv_publicTo.setText(checkEntity.getName());
                currentCheck = checkEntity;
                // The picked entry's getNickName text is parsed as an integer; it becomes the type
                // posted in RefreshEvent.
                type=Integer.valueOf(currentCheck.getNickName());
            }
        });

        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The picker popup opens only when requestPicturePermissions reports the
                // permissions are already granted; 555 is its request code.
                if(PermissionUtil.requestPicturePermissions(act,555)){
                    SoftInputUtil.hideSoftInput(mContext, et_content);
                    showPopuwidow();
                }
            }
        });
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if(o instanceof PictureModel){
                    PictureModel entity=(PictureModel) o;
                    // A full grid holds nine pictures and no add tile, so one is appended before
                    // removing. Example: 9 pictures become 10 items, and after removal 8 pictures
                    // plus the add tile remain.
                    if(datas.size()==9){
                        boolean isAdd=datas.get(8).isAdd();
                        if(!isAdd){
                            datas.add(new PictureModel(true));
                        }
                    }
                    // The index is taken before removal so the matching path can be dropped; the
                    // bounds check skips the add tile, whose index lies past the end of filePath.
                    int index=datas.indexOf(entity);
                    datas.remove(entity);
                    // With a camera capture, any deletion removes the captured file at
                    // filePath[0].
                    if(isFromCamera){
                        String path=filePath.get(0);
                        FileUtils.deletePic(mContext,path);
                    }
                    if(index>=0&&index<filePath.size()){
                        filePath.remove(index);
                    }
                    adapter.setDatas(datas);
                }
            }
        });

        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Opens the gallery picker for up to nine images, matching the grid's nine-picture
                // limit.
                Matisse.from(act)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(9)
                        .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_CHOOSE_IMAGE);
            }
        });
        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                // The camera starts only when the camera permissions are already granted; 888 is
                // the request code.
                if(PermissionUtil.requestCameraPermissions(act,888)){
                    act.startCamera();
                }
            }
        });
    }

    /**
     * With pictures, shows the loading dialog and starts the upload; publishing resumes in
     * onResEvent. With no pictures, a text-only post needs non-empty text. The dialog is closed by
     * publicDynamic's outcomes.
     */
    public void publicImage(){
        if(!filePath.isEmpty()){
            EloadingDialog.ShowDialog(mContext,true);
            UpLoadUtil.uploadPictures(mContext, filePath);
        }else {
            if(null==et_content){
                return;
            }
            if (!TextUtils.isEmpty(et_content.getText())) {
                //没有图片直接发布
                EloadingDialog.ShowDialog(mContext,true);
                publicDynamic("");
            }else{
                ToastUtil.showShortToast("内容不能为空");
            }
        }
    }
    /**
     * Posts the message as form parameters. On status 200 it shows success, finishes the activity,
     * posts a RefreshEvent with the chosen type and deletes compressed image files. A parsed
     * result with another status closes the dialog without a toast.
     */
    private void publicDynamic(final String resIds) {
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        // Stays empty for a picture-only post; otherwise the text is trimmed.
        String content="";
        if(!TextUtils.isEmpty(et_content.getText())){
            content=et_content.getText().toString().trim();
        }
        String scopeJson = getScopeJson();
        String url= "https://www.campus-space.example/api/space/msg/add";
        HttpParams params = new HttpParams();
        params.put("type","moments");
        params.put("msgText",content);
        params.put("msgExt","");
        params.put("ifShared",1);
        params.put("scopeJson",scopeJson);
        params.put("pictureIds",resIds);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean b = ConnectUtil.checkError(mContext, json, "");
                        if (b){
                            ToastUtil.showShortToast("发布失败");
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info= Convert.fromJson(json, CommonResult.class);
                        if(null!=info){
                            if(info.getStatus()==200){
                                ToastUtil.showShortToast("发布空间动态成功");
                                act.finish();
                                EventBus.getDefault().post(new RefreshEvent(true,type));
                                BitmapUtils.delCompressFile(mContext);
                            }
                        }else {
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
     * Builds a one-element JSON array such as [{"scopeType":1,"scopeId":"<userId>"}]; a picked
     * entry supplies its parsed type and its id instead.
     */
    private String getScopeJson() {
        JsonArray array=new JsonArray();
        JsonObject object=new JsonObject();
        if(currentCheck==null){
            object.addProperty("scopeType",1);
            object.addProperty("scopeId",SharedPreferencesUtil.getString(mContext, "userId"));
        }else {
            object.addProperty("scopeType",Integer.valueOf(currentCheck.getNickName()));
            object.addProperty("scopeId",currentCheck.getId());
        }
        array.add(object);
        return array.toString();
    }
    /**
     * The popup is anchored to the root view, so it is skipped until onCreateView has run.
     */
    public void showPopuwidow(){
        if (null != popuwindow && null != view) {
            popuwindow.showAtLocation(this.view);
        }
    }

    /**
     * No-op before the view exists.
     */
    public void hideInput() {
        if(null!=mContext&&null!=et_content){
            SoftInputUtil.hideSoftInput(mContext, et_content);
        }
    }

    /**
     * Marks the current selection as a camera capture, which changes deletion in onResEvent and in
     * the delete callback.
     */
    public void setFromCamera(boolean b) {
        isFromCamera=b;
    }
}
