/*
 * Drives the teacher's assign-homework form inside HomeWorkCommonActivity, which owns the shared
 * assignment model that this fragment reads and writes. The form has two kinds of mode. Question
 * modes 0 and 1 send selected question or tag ids, and custom mode 2 sends text plus attached
 * documents and images. Picked images get thumbnails on a worker thread, and the main-thread
 * Handler applies only the newest batch to the grid. Custom publishing is a chain: a ResListEvent
 * brings document ids, then each image gets credentials, is uploaded and registered, and publicHW
 * runs once every image id is back.
 */
package com.mireto.teacher.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.ess.filepicker.FilePicker;
import com.ess.filepicker.model.EssFile;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.adapter.PicGridAdapter;
import com.mireto.parent.entity.PictureModel;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.student.entity.RefreshAssignEvent;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.AssignmentClassAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.HomeWorkModel;
import com.mireto.teacher.model.LoadImage;
import com.mireto.teacher.view.MyDateTimeDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment{
    private static final String TAG = "AssignmentFragment";

    /**
     * Host activity, set in onAttach. It holds the assignment model and switches fragments, and
     * because pickers and the camera are started from it, their results arrive there.
     */
    private HomeWorkCommonActivity act;
    private ImageView imv_back;
    private LinearLayout ll_questions;
    private TextView tv_question;
    private TextView tv_num;

    private TextView tv_right;
    private LinearLayout ll_choiceClass;
    private TextView tv_time;
    private View view;
    private Context mContext;
    private ListView lv_class;
    private EditText et_content;
    /**
     * Its checked state is mirrored into sendMessage as 1 or 0, and that value is sent unchanged
     * as the sendMessage request parameter.
     */
    private Switch imv_switch;

    /**
     * Chooses between question mode 0 (unchecked) and mode 1 (checked). Its state is persisted per
     * user under the key userId + "AssignmentType".
     */
    private Switch type_switch;
    private LinearLayout ll_time;
    private int sendMessage = 0;
    private AssignmentClassAdapter adapter;
    /**
     * Classes shown in lv_class. initDatas seeds it from the stored default class, and setModify
     * replaces it from the model's class list.
     */
    private List<ChangeClassEntity> datas = new ArrayList<>();
    /**
     * Start time in epoch milliseconds, used to reopen the date dialog at the current choice. The
     * formatted text in tv_time is what actually gets sent.
     */
    public long StartDate = 0;
    private int chooseType = 0;// 0 快速选题， 1自主选择，2 按题型（自定义布置）

    //需要展示的view
    View question_choose;
    /**
     * setSelectype toggles question_choose and question_myself as a pair, so exactly one of them
     * is visible.
     */
    View question_myself;

    //自定义页面需要展示的内容 - 内容，图片，文件
    EditText upload_file_content;
    /**
     * Both grids hold PictureModel lists whose last entry may be an add tile (isAdd true). The
     * tile is kept only while fewer than 9 real entries exist.
     */
    CustomGridView upload_file,upload_image;
    PicGridAdapter picGridAdapter_image,picGridAdapter_file;

    /**
     * Square cell size in pixels, computed by initGridView. It also sets the size of the
     * thumbnails OffThread produces.
     */
    private int rawWidth;

    /**
     * Request codes for the image picker and the file picker. The pickers are started from act, so
     * their results are delivered to the host activity.
     */
    private int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private int REQUEST_CODE_CHOOSE_FILE = 22;
    private ArrayList<PictureModel> datas_image = new ArrayList<>();//显示 图片
    private ArrayList<PictureModel> datas_file = new ArrayList<>();//显示 文件
    /**
     * Document paths kept in step with datas_file. It is capped at 9 and deduplicated by absolute
     * path, and rebuilt from the grid when publishing.
     */
    private ArrayList<SDFile> fileList = new ArrayList<>();//保存 文件

    /**
     * Cleared in onDestroy or after a thumbnail batch fails, so a worker that checks it afterwards
     * does nothing. addData sets it back to true.
     */
    boolean working = true;
    /**
     * Incremented on each addData call. A thumbnail message whose arg1 differs from it is dropped,
     * so only the latest pick updates the grid. Example: two quick picks produce generations 1 and
     * 2, and a late result for 1 is ignored.
     */
    private int thumbGeneration = 0;
    /**
     * Selected image paths, capped at 9 and deduplicated by absolute path. The Handler checks it
     * to drop thumbnails of images removed while the worker was running.
     */
    private ArrayList<SDFile> filePath = new ArrayList<>();//保存 图片
    Button type_upload_fast;
    Button type_upload_self;
    private PicPopuwindow popuwindow;
    private PicPopuwindow popuwindow2;
    /**
     * Server resource ids collected while publishing in custom mode: document ids from onResEvent,
     * then image ids from upLoadImageUrl. Both lists are cleared on each accepted publish tap.
     */
    ArrayList<String> file_ids = new ArrayList<>();
    ArrayList<String> img_ids = new ArrayList<>();

    /**
     * Number of real images to upload in the current publish. upLoadImageUrl calls publicHW when
     * img_ids reaches this count.
     */
    int total_image = 0;

    /**
     * Merges newly picked images into filePath, skipping paths already present and anything past
     * the ninth, then starts a fresh thumbnail worker. Example: with 8 stored and 3 new distinct
     * picks, only the first new pick is kept and the cap toast shows for the other two.
     * datas_image is emptied here and refilled later by the Handler.
     */
    public void addData(List<SDFile> paths) {
        Log.e("TAG", "addData: "+paths.size());
        datas_image.clear();
        for (int i = 0; i < paths.size(); i++) {
            boolean exit = false;
            for (int i1 = 0; i1 < filePath.size(); i1++) {
                SDFile sdFile = paths.get(i);
                SDFile sdFile1 = filePath.get(i1);
                if(TextUtils.equals( sdFile.getAbsolutePath(),sdFile1.getAbsolutePath())){
                    exit = true;
                    ToastUtil.showShortToast("重复照片已过滤");
                    break;
                }
            }
            if(!exit){
                if(filePath.size()>=9){
                    ToastUtil.showShortToast("不可超过最大值9张");
                }else{
                    filePath.add(paths.get(i));
                }
            }
        }
        // Re-enable the worker and bump the generation before constructing OffThread, because its
        // field initializers capture filePath and thumbGeneration at that moment.
        working = true;
        thumbGeneration++;
        new Thread(new OffThread(act)).start();
    }
    /**
     * Builds one thumbnail per captured path off the main thread and posts the whole batch to
     * handler as what 1, with the generation in arg1. A failing file is skipped on its own, while
     * a failure outside the per-file try clears working.
     */
    public class OffThread implements Runnable{
        WeakReference<HomeWorkCommonActivity> mThreadActivityRef;
        // Copied when the runnable is built on the main thread, so the loop never reads filePath.
        final ArrayList<SDFile> files = new ArrayList<>(filePath);
        final int generation = thumbGeneration;

        public OffThread(HomeWorkCommonActivity homeWorkCommonActivity) {
            mThreadActivityRef = new WeakReference<HomeWorkCommonActivity>(homeWorkCommonActivity);
        }

        /**
         * Reads mContext and rawWidth straight from the fragment, so both must already be set, as
         * they are after onAttach and initGridView.
         */
        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // 生成缩略图，完成后通知主线程刷新
            if (working){
                try {
                    final ArrayList<PictureModel> models = new ArrayList<>();
                    for (SDFile sdFile: files) {
                        try {
                            String path = sdFile.getAbsolutePath();
                            String imageID = BitmapUtils.getImageIdFromPath(mContext.getContentResolver(), path);
                            // First tries the media store's thumbnail for the image id.
                            // extractThumbnail crops that thumbnail to a rawWidth square and
                            // recycles the input bitmap.
                            Bitmap bitmap=BitmapUtils.getThumbnailsFromImageId(mContext.getContentResolver(),imageID);
                            final Bitmap softbitmap = ThumbnailUtils.extractThumbnail(bitmap,rawWidth,rawWidth,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            // If no media-store thumbnail came out, a square thumbnail is decoded
                            // straight from the file path instead.
                            if(softbitmap==null){
                                Bitmap imageThumbnail = BitmapUtils.getImageThumbnail(path, rawWidth, rawWidth);
                                models.add(new PictureModel(imageThumbnail,path,sdFile.getFileName()));
                            }else{
                                models.add(new PictureModel(softbitmap,path,sdFile.getFileName()));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = models;
                    message.arg1 = generation;
                    // The batch goes to the main-thread Handler, which is the only place
                    // datas_image is refilled from a pick.
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                    working = false;
                }
            }
        }
    }

    /**
     * Returns the extension including its dot, taken from the last dot. Example: "notes.v2.pdf"
     * gives ".pdf". Null, or a name without a dot, gives an empty string.
     */
    public String getSuffix(String fileName){
        if(fileName!=null&&fileName.contains(".")){
            String substring = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            return substring;
        }
        return "";
    }
    /**
     * Appends picked documents to datas_file and fileList. The add tile is removed first so new
     * entries land before it, and it is restored at the end if fewer than 9 entries remain. Only
     * MIME types mentioning word, vnd, rtf or pdf are accepted. Duplicates by path and anything
     * past 9 are dropped with a toast.
     */
    public void addDataFile(ArrayList<EssFile> paths) {
        Log.e("TAG", "addData: "+paths.size());
        for (int i = 0; i < datas_file.size(); i++) {
            if(datas_file.get(i).isAdd()){
                datas_file.remove(datas_file.get(i));
                break;
            }
        }
        boolean isFlag = false;
        if(paths!=null){
            for (EssFile path : paths) {
                String type = path.getMimeType();
                // "vnd" matches the application/vnd.* types that office formats such as
                // spreadsheets and presentations use.
                if(!TextUtils.isEmpty(type)&&(type.contains("word")||type.contains("vnd")||type.contains("rtf")||type.contains("pdf"))){
                    String suffix = getSuffix(path.getAbsolutePath());
                    PictureModel model = new PictureModel(path.getName(),path.getAbsolutePath(),suffix);
                    boolean isexit = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        SDFile sdFile = fileList.get(i);
                        if(TextUtils.equals(sdFile.getAbsolutePath(),path.getAbsolutePath())){
                            isexit = true;
                            ToastUtil.showShortToast("重复文件已过滤");
                            break;
                        }
                    }
                    if(!isexit && fileList.size()<9){
                        datas_file.add(model);
                        SDFile sdFile = new SDFile(path.getName(),path.getAbsolutePath());
                        sdFile.setType("文档");
                        fileList.add(sdFile);
                    }else{
                        // This toast shows only when the cap is the reason for rejecting a file; a
                        // duplicate has already shown its own toast above.
                        if(fileList.size()==9){
                            ToastUtil.showShortToast("不可超过最大文件数9个");
                        }
                    }
                }else{
                    isFlag = true;
                }
            }
            if(isFlag){
                ToastUtil.showShortToast("不符合指定类型的文件已过滤");
            }
        }
        // Example: 8 documents get an add tile, making 9 entries. With 9 documents there is no
        // tile, so no more can be picked from the grid.
        if(datas_file.size()<9){
            datas_file.add(new PictureModel(true));
        }
        if(picGridAdapter_file!=null){
            picGridAdapter_file.setDatas(datas_file);
        }
    }

    /**
     * The host must be a HomeWorkCommonActivity, otherwise this cast throws ClassCastException.
     * act is then used throughout for the model, navigation and pickers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (HomeWorkCommonActivity) mContext;
    }


    /**
     * Whenever this fragment is hidden or shown, any keyboard left open by the form is closed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hideSoftInput();
    }

    /**
     * Inflates and wires the layout only once and returns the cached view afterwards. This keeps
     * listeners, adapters and the EventBus registration in initView from being repeated when the
     * view is requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.tea_f_assignment,container,false);
            initView();
        }
        return view;
    }

    /**
     * The order of steps matters. The mode buttons and panels must be found before setSelectype,
     * and the popups must exist before setClick attaches their callbacks. type_switch is still
     * null at the setSelectype call, so chooseType starts at 0 until the saved preference below
     * replaces it.
     */
    private void initView() {
        type_upload_fast = view.findViewById(R.id.type_upload_fast);
        type_upload_self = view.findViewById(R.id.type_upload_self);

        question_choose = view.findViewById(R.id.question_choose);
        question_myself = view.findViewById(R.id.question_myself);
        upload_file_content = view.findViewById(R.id.upload_file_content);
        upload_file = view.findViewById(R.id.upload_file);
        upload_image = view.findViewById(R.id.upload_image);
        setSelectype(true);

        // Each grid starts with only the add tile; the adapter's click callback turns a tap on it
        // into a picker popup.
        datas_file.add(new PictureModel(true));
        datas_image.add(new PictureModel(true));
        picGridAdapter_file = new PicGridAdapter(mContext,datas_file,2);
        upload_file.setAdapter(picGridAdapter_file);
        picGridAdapter_image = new PicGridAdapter(mContext,datas_image,0);
        upload_image.setAdapter(picGridAdapter_image);

        initGridView(upload_file,picGridAdapter_file);
        initGridView(upload_image,picGridAdapter_image);

        // Type 1 marks the image grid and 2 the document grid. The delete callback uses it to
        // decide whether to trim filePath or fileList.
        initGridViewClick(picGridAdapter_image,datas_image,1);
        initGridViewClick(picGridAdapter_file,datas_file,2);

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_ass_head);
        TextView tv_head = (TextView) ll_headview.findViewById(R.id.edu_f_ass_title);
        tv_head.setText("布置作业");

        tv_right = (TextView) ll_headview.findViewById(R.id.edu_f_ass_right);
        tv_right.setText("发布");

        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_f_ass_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);


        et_content = (EditText) view.findViewById(R.id.edu_f_ass_ll_content);
        lv_class = (ListView) view.findViewById(R.id.edu_f_ass_listview);

        adapter = new AssignmentClassAdapter(mContext,datas);
        lv_class.setAdapter(adapter);
        ll_questions = (LinearLayout) view.findViewById(R.id.edu_f_ass_ll_questions);
        ll_time = (LinearLayout) view.findViewById(R.id.edu_f_ass_ll_time);

        ll_choiceClass = (LinearLayout) view.findViewById(R.id.edu_f_ass_ll_choice_class);
        tv_time = (TextView) view.findViewById(R.id.edu_f_ass_tv_time);
        tv_question = (TextView) view.findViewById(R.id.edu_f_ass_tv_question);
        tv_num = (TextView) view.findViewById(R.id.edu_f_ass_tv_num);
        tv_num.setVisibility(View.INVISIBLE);

        imv_switch = (Switch) view.findViewById(R.id.edu_f_ass_tv_switch);
        type_switch = (Switch) view.findViewById(R.id.edu_f_ass_type_switch);
        // The mode is stored per user, so each account reopens the form in its last question mode.
        // An empty stored value keeps mode 0.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        String type = SharedPreferencesUtil.getString(mContext, userId + "AssignmentType");

        if (!TextUtils.isEmpty(type)) {
            chooseType = Integer.valueOf(type);
        }
        if (chooseType == 0) {
            type_switch.setChecked(false);
            tv_question.setText("选择题目");
        } else if (chooseType == 1) {
            type_switch.setChecked(true);
            tv_question.setText("选择单元");
        }

        // popuwindow offers the two document picker flows and popuwindow2 offers gallery or
        // camera. Their actions are bound in setClick.
        popuwindow = new PicPopuwindow(act);
        popuwindow.setTop("从目录选择");
        popuwindow.setBottom("快捷选择");

        popuwindow2 = new PicPopuwindow(act);
        popuwindow2.setTop("从图库选择");
        popuwindow2.setBottom("拍摄照片");

        //注册事件
        EventBus.getDefault().register(this);
        // Runs after the EventBus registration and before setClick. It fills in the start time and
        // the default class, both in the form and in the model.
        initDatas();
        setClick();
        // Logs only whether an access token exists, never its value.
        Log.e(TAG, "initView: accessToken present = " + !TextUtils.isEmpty(MyApplication.getInstance().getAccessToken()));
    }

    /**
     * Binds the add-tile and delete callbacks for one grid. On the image grid, the add tile closes
     * the keyboard and opens the gallery/camera popup. On the document grid, the popup opens only
     * when requestPicturePermissions with code 666 returns true.
     */
    private void initGridViewClick(PicGridAdapter adapter, List<PictureModel> datas,int type) {
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if(adapter==picGridAdapter_image){
                    SoftInputUtil.hideSoftInput(mContext, et_content);
                    showPopuwidow2();
                }else{
                    if(PermissionUtil.requestPicturePermissions(act,666)){
                        showPopuwidow();
                    }
                }
            }
        });

        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if(o instanceof PictureModel){
                    PictureModel entity = (PictureModel) o;
                    // A full list (9 real entries, no tile) gets its add tile back before the
                    // removal. Example: 9 images plus a tile make 10, and removing one leaves 8
                    // images and a tile.
                    if(datas.size()==9&&!datas.get(8).isAdd()){
                        datas.add(new PictureModel(true));
                    }
                    datas.remove(entity);
                    adapter.setDatas(datas);
                    // The backing path list is matched by absolute path and only the first match
                    // is removed. The break also ends the loop right after the list changes.
                    if(type==1){
                        for (SDFile file : filePath) {
                            if(TextUtils.equals(file.getAbsolutePath(),entity.getFilePath())){
                                filePath.remove(file);
                                break;
                            }
                        }
                    }else{
                        for (SDFile file : fileList) {
                            if(TextUtils.equals(file.getAbsolutePath(),entity.getFilePath())){
                                fileList.remove(file);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Both text fields lose focus before the popup shows. Nothing appears until the view has been
     * inflated.
     */
    public void showPopuwidow(){
        et_content.clearFocus();
        upload_file_content.clearFocus();
        if(popuwindow!=null){
            if(view!=null){
                popuwindow.showAtLocation(view);
            }
        }
    }
    public void showPopuwidow2(){
        et_content.clearFocus();
        upload_file_content.clearFocus();
        if(popuwindow2!=null){
            if(view!=null){
                popuwindow2.showAtLocation(view);
            }
        }
    }

    /**
     * Opens the image-only picker with numbered selection and at most 9 picks. Because it is
     * started from act, the result reaches the host activity under REQUEST_CODE_CHOOSE_IMAGE
     * rather than this fragment.
     */
    public void goCheckImg() {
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

    private void setSelectype(boolean b) {
        // true selects the question mode shown by the type switch (1 when checked, else 0) and
        // false selects custom mode 2.
        if(b){
            chooseType = (type_switch != null && type_switch.isChecked()) ? 1 : 0;
        }else{
            chooseType = 2;
        }
        // The two mode buttons always show opposite selected states, and the two panels follow the
        // same flag.
        type_upload_fast.setSelected(b);
        type_upload_self.setSelected(!b);
        question_choose.setVisibility(b?View.VISIBLE:View.GONE);
        question_myself.setVisibility(b?View.GONE:View.VISIBLE);
    }

    //事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshAssignEvent event){
        // Runs on the main thread when a RefreshAssignEvent is posted, and reloads the form from
        // the shared assignment model through setModify.
        hideSoftInput();
        setModify();
    }


    /**
     * Time of the last accepted publish tap. Taps within FAST_CLICK_DELAY_TIME milliseconds of it
     * are ignored.
     */
    private long lastClickTime = 0;
    //重复点击验证
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击间隔

    /**
     * Sizes one grid and its adapter. Portrait phones get three columns splitting the screen width
     * less 50 dp: at 1080 px wide, with 50 dp becoming 150 px, each cell is (1080 − 150) / 3 = 310
     * px. Pads and landscape use 120 dp cells with as many columns as fit. rawWidth is shared, so
     * whichever grid is sized last sets the thumbnail size.
     */
    private void initGridView(CustomGridView gridview,PicGridAdapter adapter) {
        // The single | is a non-short-circuit or, so both checks run; if either field is null,
        // sizing is skipped.
        if (mContext == null | act == null) {
            return;
        }
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            if (gridview != null) {
                WindowManager wm = act.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int padding = 50;
                rawWidth = (width - DensityUtil.dip2px(mContext, padding)) / 3;
                if(adapter!=null){
                    adapter.setRawWidth(rawWidth);
                }
                gridview.setNumColumns(3);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        } else {
            int min_width = 120;
            rawWidth = DensityUtil.dip2px(mContext, min_width);
            if(adapter!=null){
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

    /**
     * Stops pending thumbnail work from being applied. working stops a worker that has not yet
     * reached its check, and removing all messages drops batches already posted. Unregistering
     * matches the registration in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        working = false;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A Handler built without a looper uses the looper of the thread that constructs the fragment.
     * That is what lets handleMessage touch the adapters when the fragment is created on the main
     * thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 carrying the thumbnails of the latest pick, as posted by OffThread,
            // refreshes the grid. Entries no longer in filePath are skipped. The add tile is
            // appended while fewer than 9 entries exist.
            if(msg.what==1){
                if(msg.obj instanceof List){
                    if(msg.arg1==thumbGeneration){
                        datas_image.clear();
                        for (Object o : (List<?>) msg.obj) {
                            PictureModel model = (PictureModel) o;
                            for (SDFile sdFile : filePath) {
                                if(TextUtils.equals(sdFile.getAbsolutePath(),model.getFilePath())){
                                    datas_image.add(model);
                                    break;
                                }
                            }
                        }
                        if(datas_image.size()<9){
                            datas_image.add(new PictureModel(true));
                        }
                        if(picGridAdapter_image!=null){
                            picGridAdapter_image.setDatas(datas_image);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Launches the camera only if some app handles ACTION_IMAGE_CAPTURE, writing into a temporary
     * file. Below Android N a file Uri is passed. From N on, file Uris can't be shared with other
     * apps, so a MediaStore entry for the file is inserted and its content Uri is used. The Uri is
     * stored on the host, which receives the result under request code 1.
     */
    public void startCamera() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (openCameraIntent.resolveActivity(act.getPackageManager()) != null) {
            File tmpFile = null;
            try {
                tmpFile = FileUtils.createTmpFile(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri imageUri = null;
            if (tmpFile != null && tmpFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(tmpFile);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tmpFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                act.setimageUri(imageUri);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                act.startActivityForResult(openCameraIntent, 1);

            } else {
                // Reached when creating the temporary file failed or the file does not exist.
                ToastUtil.showShortToast( "照片不存在");
            }
        }
    }
    /**
     * Wires every control on the form. The gallery and camera actions pass request codes 555 and
     * 888 to the permission helper and proceed only when it returns true.
     */
    private void setClick() {
        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Browse mode lets the user walk through folders, while the MIME-type mode below
                // lists files with the given extensions. Both deliver up to 9 files to the host
                // under REQUEST_CODE_CHOOSE_FILE, and addDataFile filters them again.
                FilePicker.from(act)
                        .chooseForBrowser()
                        .setMaxCount(9) // the max count of file u want to choose
                        .requestCode(REQUEST_CODE_CHOOSE_FILE) // requestCode you want to set in  onActivityResult
                        .start();
            }
        });
        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                FilePicker.from(act)
                        .chooseForMimeType()
                        .setMaxCount(9) // the max count of file u want to choose
                        .setFileTypes("docx","doc","pdf","ppt","pptx","xls","xlsx") // the file types you want to choose
                        .requestCode(REQUEST_CODE_CHOOSE_FILE) // requestCode you want to set in  onActivityResult
                        .start();
            }
        });

        popuwindow2.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if(PermissionUtil.requestPicturePermissions(act,555)){
                    goCheckImg();
                }
            }
        });
        popuwindow2.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                if(PermissionUtil.requestCameraPermissions(act,888)){
                    startCamera();
                }
            }
        });

        type_upload_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectype(true);
            }
        });
        type_upload_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectype(false);
            }
        });

        //返回上一页
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                act.finish();
            }
        });
        //题目
        ll_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each question mode opens its own selection screen by passing an index to the
                // host. Custom mode 2 opens nothing here.
                if (chooseType == 0) {
                    act.switchFragment(2);
                }else if(chooseType == 1){
                    act.switchFragment(3);
                }
            }
        });
        //选择班级
        ll_choiceClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(6);
            }
        });
        //发布接口
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a second tap 1500 ms after an accepted one is ignored, while a tap 2500
                // ms after it proceeds.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                hideSoftInput();
                // Question modes publish directly. Custom mode first uploads its attachments, and
                // publishing happens at the end of that chain.
                if(chooseType!=2){
                    publicHW();
                }else{
                    // fileList is rebuilt from the grid so it matches exactly what is shown,
                    // leaving out the add tile.
                    fileList.clear();
                    for (PictureModel pictureModel : datas_file) {
                        if(!pictureModel.isAdd()){
                            SDFile sdFile = new SDFile(pictureModel.getTitle(),pictureModel.getFilePath());
                            fileList.add(sdFile);
                        }
                    }
                    int total = 0;
                    for (PictureModel pictureModel : datas_image) {
                        if(!pictureModel.isAdd()){
                            total++;
                        }
                    }
                    String s = upload_file_content.getText().toString().trim();
                    String content = et_content.getText().toString().trim();
                    // The form counts as empty only when there are no documents, no images, and
                    // both text fields are blank after trimming.
                    String con = s + content;
                    if(fileList.size()==0&&total==0&&TextUtils.isEmpty(con)){
                        ToastUtil.showShortToast("作业数据不能为空");
                    }else{
                        ToastUtil.showShortToast("发布作业,开始上传数据,请稍后...");

                        // Ids from an earlier attempt are discarded so the resource list is not
                        // sent twice.
                        file_ids.clear();
                        img_ids.clear();
                        if(fileList.size()!=0){
                            FileUpLoad.uploadSDFiles(mContext,fileList,false);
                        }else{
                            // With no documents, posting an event with a null list goes straight
                            // into onResEvent, so image upload starts next, just as it would after
                            // a document result.
                            EventBus.getDefault().post(new ResListEvent(null));
                        }
                    }
                }

            }
        });
        //日期选择
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the currently chosen StartDate.
                getDatePicker(StartDate);
            }
        });
        lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        //重写EditText事件监听
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-blank text is copied into the model, so clearing the field keeps the
                // previous content in the model.
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    act.getAssignmentModel().setContent(et_content.getText().toString().trim());
                }
            }
        });

        imv_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    sendMessage = 1;
                }else {
                    sendMessage = 0;
                }
            }
        });

        // Switching modes wipes the other mode's selection and hides the count, so ids from both
        // modes never reach YanZheng together. Checking the switch also resets the host's check
        // map.
        type_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String userId = SharedPreferencesUtil.getString(mContext, "userId");
                if (isChecked) {
                    chooseType = 1;
                    tv_question.setText("选择单元");
                    act.getAssignmentModel().getqIds().clear();
                    act.setCheckMap(new HashMap<>());
                    tv_num.setText("");
                    tv_num.setVisibility(View.INVISIBLE);
                    SharedPreferencesUtil.putString(mContext, userId + "AssignmentType", chooseType + "");
                }else {
                    chooseType = 0;
                    tv_question.setText("选择题目");
                    act.getAssignmentModel().getTagIds().clear();
                    tv_num.setText("");
                    tv_num.setVisibility(View.INVISIBLE);
                    SharedPreferencesUtil.putString(mContext, userId + "AssignmentType", chooseType + "");
                }
            }
        });

    }


    /**
     * 时间选择器
     *
     * @param milSeconds
     */
    private void getDatePicker(long milSeconds) {
        // Shows the date-time dialog seeded with milSeconds. On confirm, the label, the model's
        // start-date string and StartDate are updated together.
        final MyDateTimeDialog myDateTimeDialog = new MyDateTimeDialog(act, milSeconds);
        myDateTimeDialog.setOnDateTimeSetListener(new MyDateTimeDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {

                tv_time.setText(getStringDate(date));

                act.getAssignmentModel().setStartDate(getStringDate(date));
                StartDate = date;
            }
        });
        myDateTimeDialog.show();
    }

    /**
     * Receives every ResListEvent on the main thread. A null list adds no ids; otherwise each
     * result id is appended to file_ids in order. Image upload always follows, and it either
     * publishes at once or starts the per-image chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event){
        List<UpLoadRes> resList = event.getResList();
        if(resList!=null){
            for (int i = 0; i < resList.size(); i++) {
                UpLoadRes upLoadRes = resList.get(i);
                String id = upLoadRes.getId();
                Log.e(TAG, "onResEvent: "+id );
                file_ids.add(id);
            }
            ToastUtil.showShortToast("文件上传成功");
        }
        upLoadImageResource();
    }

    /**
     * 时间转字符串
     *
     * @param date
     * @return
     */
    public static String getStringDate(Long date) {
        // Formats as year-month-day hour:minute on a 24-hour clock in the default time zone,
        // dropping seconds. A new formatter is built on every call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }

    private void initDatas() {

        // Does nothing if the host has no model. Otherwise the start time defaults to now. The
        // stored default class, if both its id and name exist, becomes the only selected class in
        // both the list and the model.
        if (act.getAssignmentModel() != null) {

            long date = System.currentTimeMillis();
            tv_time.setText(getStringDate(date));
            act.getAssignmentModel().setStartDate(getStringDate(date));
            StartDate = date;

            String DefaultClass = SharedPreferencesUtil.getString(mContext, "DefaultClass");
            String DefaultClassName = SharedPreferencesUtil.getString(mContext, "DefaultClassName");

            if (!TextUtils.isEmpty(DefaultClass) && !TextUtils.isEmpty(DefaultClassName)) {
                datas.add(new ChangeClassEntity(DefaultClass, DefaultClassName));
                adapter.setDatas(datas);
                List<ChangeClassEntity> clase = new ArrayList<>();
                clase.add(new ChangeClassEntity(DefaultClass, DefaultClassName));
                act.getAssignmentModel().setClase(clase);
            }else {
                datas.clear();
                adapter.setDatas(datas);
                // Here the model is given the same list object that the adapter shows.
                act.getAssignmentModel().setClase(datas);
            }
        }
    }

    //发布作业
    private void publicHW() {

        // Needs a network, then valid params from YanZheng. Every failed check has already shown
        // its own toast, so returning is enough.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        HttpParams params = YanZheng();
        if (params == null){
            return;
        }
        String url = "";
        // Modes 0 and 2 post to the assign-by-question-ids endpoint, and mode 1 posts tag ids to
        // the random-questions endpoint.
        if (chooseType == 0 || chooseType == 2){
            url = "https://www.homework-service.example/api/homework/assignNewByClassesQids";
        }else {
            url = "https://www.homework-service.example/api/homework/questions/random";
        }
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError returns true for an error body. Mode 0 gets a generic failure
                        // toast; the other modes get one saying the question count was 0.
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            if (chooseType == 0){
                                ToastUtil.showShortToast("发布失败");
                            }else {
                                ToastUtil.showShortToast("发布失败，题目数量为0");
                            }
                            return;
                        }
                        List<HomeWorkModel> data = Convert.jsonToList(json, HomeWorkModel[].class);
                        // Success needs a non-empty HomeWorkModel list. The host then returns
                        // result code 103 with public=true and closes.
                        if (data != null && data.size() > 0) {
                            ToastUtil.showShortToast("发布成功");
                            final Intent intent = new Intent();
                            intent.putExtra("public", true);
                            act.setResult(103, intent);
                            act.finish();
                        }else {
                            ToastUtil.showShortToast("发布失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        ToastUtil.showShortToast("发布失败");

                        // A transport failure also closes the screen, so the form is discarded.
                        act.finish();

                    }
                });

    }

    /**
     * Validates the form and builds the publish parameters, returning null after a toast at the
     * first failing check. The checks are: an empty time, no selected questions in modes 0 and 1,
     * no attachments in mode 2, and no class.
     */
    private HttpParams YanZheng() {
        String time = tv_time.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showShortToast("发布时间不允许为空");
            return null;
        }
        String qIds = "";
        HashMap<String, List<String>> hashMap = null;
        if (chooseType == 0) {
            hashMap = act.getAssignmentModel().getqIds();
        }else if(chooseType == 1){
            hashMap = act.getAssignmentModel().getTagIds();
        }
        String content = "";
        if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
            content = et_content.getText().toString().trim();
        }
        if(chooseType!=2){
            // tv_num is blank when initNum found no ids, so it serves as a second emptiness check.
            if (hashMap.isEmpty() || TextUtils.isEmpty(tv_num.getText().toString())){
                ToastUtil.showShortToast("题目不允许为空");
                return null;
            }
            List<String> qIdLists = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : hashMap.entrySet()) {
                qIdLists.addAll(entry.getValue());
            }
            // Ids are joined with commas and the trailing comma is cut. Example: lists [a, b] and
            // [c] give "a,b,c", and map order decides the grouping.
            for (String str : qIdLists) {
                qIds += str + ",";
            }
            if (!TextUtils.isEmpty(qIds)) {
                qIds = qIds.substring(0, qIds.length() - 1);
            }
        }
        else {
            if (fileList.size() ==0 && datas_image.size() ==0) {
                ToastUtil.showShortToast("题目不允许为空");
                return null;
            }

        }

        // An empty model subject stays empty in modes 0 and 1, while custom mode falls back to a
        // fixed label.
        String subject = "";
        if (!TextUtils.isEmpty(act.getAssignmentModel().getSubject())) {
            subject = act.getAssignmentModel().getSubject();
        }else if(chooseType==2){
            subject = "自定义";
        }

        String classIds = "";
        if (act.getAssignmentModel().getClase() != null && !act.getAssignmentModel().getClase().isEmpty()) {
            List<ChangeClassEntity> Lists = act.getAssignmentModel().getClase();
            for (ChangeClassEntity entity : Lists) {
                // Class ids are joined the same way: classes c1 and c2 give "c1,c2".
                classIds += entity.getClassId() + ",";
            }
            if (!TextUtils.isEmpty(classIds)) {
                classIds = classIds.substring(0, classIds.length() - 1);
            }
        }
        if (TextUtils.isEmpty(classIds)) {
            ToastUtil.showShortToast("班级不允许为空");
            return null;
        }
        HttpParams params = new HttpParams();
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("classIds", classIds);
        params.put("subject", subject);

        Log.e(TAG, "YanZheng: "+qIds );
        // Mode 0 sends the joined string as qIds and mode 1 as tagIds; mode 2 sends neither.
        if (chooseType == 0){
            params.put("qIds", qIds);
        }else if(chooseType ==1){
            params.put("tagIds", qIds);
        }
        else{
            String s = upload_file_content.getText().toString().trim();
            try {
                // Custom mode packs both text fields into content, with the literal separator
                // zq_zq between the main text and the upload text.
                content = content+"zq_zq"+s ;
                JSONArray array = new JSONArray();
                int index = 0;
                // Resources are numbered from 1 across both lists, documents first. Example: two
                // file ids and one image id get sort values 1, 2 and 3.
                for (String s1 : file_ids) {
                    index++;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("resourceId",s1);
                    jsonObject.put("sort",index);
                    array.put(jsonObject);
                }
                for (String s2 : img_ids) {
                    index++;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("resourceId",s2);
                    jsonObject.put("sort",index);
                    array.put(jsonObject);
                }
                Log.e(TAG, "YanZheng: "+array.toString());
                params.put("resource", array.toString());
                // type 3 is sent only in custom mode.
                params.put("type", 3);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "YanZheng: "+content);
        }
        // endDate is always sent empty.
        params.put("startDate", time);
        params.put("endDate", "");
        params.put("content", content);
        params.put("sendMessage", sendMessage);
        return params;
    }

    //隐藏软键盘
    private void hideSoftInput() {
        // Uses et_content's window token, so the keyboard is hidden for the whole window whichever
        // field has focus.
        InputMethodManager imm = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
    }

    //编辑状态数据还原
    private void setModify() {

        // Copies the shared model back into the form: the content if non-empty, the question count
        // for the current mode, the class list and the start time. Custom mode 2 leaves tv_num as
        // it is.
        if (!TextUtils.isEmpty(act.getAssignmentModel().getContent())) {
            et_content.setText(act.getAssignmentModel().getContent());
        }
        if (chooseType == 0){
            HashMap<String, List<String>> hashmap = act.getAssignmentModel().getqIds();
            initNum(hashmap);
        }else if(chooseType ==1){
            HashMap<String, List<String>> hashmap = act.getAssignmentModel().getTagIds();
            initNum(hashmap);
        }

        if (act.getAssignmentModel().getClase() != null) {
            datas.clear();
            List<ChangeClassEntity> Lists = act.getAssignmentModel().getClase();
            datas.addAll(Lists);
            adapter.setDatas(datas);
        }
        if(!TextUtils.isEmpty(act.getAssignmentModel().getStartDate())){
            tv_time.setText(act.getAssignmentModel().getStartDate());
        }
    }

    /**
     * Shows the total id count across all map entries. Example: {x: [1, 2], y: [3]} shows 3. An
     * empty map, or one with only empty lists, hides the badge and blanks its text, which YanZheng
     * treats as no questions.
     */
    private void initNum(HashMap<String, List<String>> hashmap) {
        if (!hashmap.isEmpty()) {
            List<String> qIdLists = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : hashmap.entrySet()) {
                qIdLists.addAll(entry.getValue());
            }
            int i = qIdLists.size();
            if (i > 0) {
                tv_num.setText(String.valueOf(i));
                tv_num.setVisibility(View.VISIBLE);
            } else {
                tv_num.setText("");
                tv_num.setVisibility(View.INVISIBLE);
            }
        } else {
            tv_num.setText("");
            tv_num.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 跳转到MeCommonActivity并指定要显示的fragment
     * @param str
     */
    private void jumpTo(String str){
        // Starts MeCommonActivity with the given key in the "fragment" extra.
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment",str);
        mContext.startActivity(intent);
    }
    /**
     * Counts the real images into total_image. With none, it publishes straight away. Otherwise it
     * requests upload credentials for every image at once, and publishing waits until
     * upLoadImageUrl has collected one id per image.
     */
    public void upLoadImageResource(){
        total_image = 0;
        total_image = 0;
        for (PictureModel pictureModel : datas_image) {
            if(!pictureModel.isAdd()){
                total_image++;
            }
        }
        if(total_image==0){
            publicHW();
            return;
        }
        for (PictureModel pictureModel : datas_image) {
            if(!pictureModel.isAdd()){
                String word_title = pictureModel.getWord_title();
                // The title is the display name without its extension. Example: "IMG_1.jpg" gives
                // "IMG_1".
                String s1 = word_title.substring(0, word_title.lastIndexOf("."));
                getSTS(s1,word_title,pictureModel.getFilePath());
            }
        }
    }
    /**
     * Asks the server for upload credentials for one image, passing URL-encoded title and file
     * name. A response with uploadAddress starts the upload with imageId, uploadAuth and the local
     * path. Otherwise the server's message, or a generic text, is shown.
     */
    public void getSTS(String title,String fileName,String path){
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.homework-service.example/api/vod/image/create?title="+Uri.encode(title)+"&fileName="+Uri.encode(fileName);

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        String errormssage = "请求出错，请稍后重试";
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String uploadAddress = jsonObject.optString("uploadAddress");
                            String imageId = jsonObject.optString("imageId");
                            String uploadAuth = jsonObject.optString("uploadAuth");
                            if(!TextUtils.isEmpty(uploadAddress)){
                                LoadImage loadImage = new LoadImage(uploadAddress, imageId, uploadAuth,path);
                                InitupLoadImage(loadImage);
                                return;
                            }else{
                                String message = jsonObject.optString("message");
                                if(!TextUtils.isEmpty(message)){
                                    errormssage = message;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShortToast(errormssage);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                    }
                });
    }

    /**
     * Uploads one local image with a new client. The image id travels in the VodInfo description,
     * so onUploadSucceed reads it back and registers it through upLoadImageUrl. Auth and address
     * are applied in onUploadStarted for the file being started. init must come before addFile and
     * start.
     */
    public void InitupLoadImage(LoadImage loadImage) {
        String uploadAuth = loadImage.getUploadAuth();
        String uploadAddress = loadImage.getUploadAddress();
        VODUploadClientImpl uploader = new VODUploadClientImpl(MyApplication.getAppContext());
        VODUploadCallback callback = new VODUploadCallback() {

                @Override
                public void onUploadSucceed(UploadFileInfo info) {
                    super.onUploadSucceed(info);
                    Log.e(TAG, "onUploadSucceed: "+info.getVodInfo().getDesc() );
                    upLoadImageUrl(info.getVodInfo().getDesc());
                }
                @Override
                public void onUploadFailed(UploadFileInfo info, String code, String message) {
                    // A failure only shows a toast; no id is recorded for this image.
                    super.onUploadFailed(info, code, message);
                    ToastUtil.showShortToast("图片上传失败，请稍后再试");
                }
                @Override
                public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                    super.onUploadProgress(info, uploadedSize, totalSize);
                }
                @Override
                public void onUploadTokenExpired() {
                    super.onUploadTokenExpired();
                }
                @Override
                public void onUploadRetry(String code, String message) {
                    super.onUploadRetry(code, message);
                }
                @Override
                public void onUploadRetryResume() {
                    super.onUploadRetryResume();
                }
            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                super.onUploadStarted(uploadFileInfo);
                uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
            }
        };
        uploader.init(callback);

        VodInfo vodInfo = new VodInfo();
        vodInfo.setDesc(loadImage.getImageId());

        uploader.addFile(loadImage.getPath(), vodInfo);
        uploader.start();
    }

    /**
     * Saves the uploaded image as a resource, with its fixed type value and the image id sent as
     * videoId, then collects the returned resource id. Responses can arrive in any order, and
     * whichever one brings img_ids up to total_image triggers publicHW. Example: with 3 images,
     * the third successful save publishes.
     */
    public void upLoadImageUrl(String id){
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.homework-service.example/resource/resourceController/save";
        HttpParams params = new HttpParams();
        params.put("type", "AliImage");
        params.put("videoId", id);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        String errormssage = "请求出错，请稍后重试";
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String id = jsonObject.optString("id");
                            if(!TextUtils.isEmpty(id)){
                                img_ids.add(id);
                                if(total_image==img_ids.size()){
                                    publicHW();
                                }
                                ToastUtil.showShortToast("第"+img_ids.size()+"张图片上传成功");
                                return;
                            }else{
                                String message = jsonObject.optString("message");
                                if(!TextUtils.isEmpty(message)){
                                    errormssage = message;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShortToast(errormssage);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                    }
                });
    }
}
