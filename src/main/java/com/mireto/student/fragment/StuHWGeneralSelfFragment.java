/*
 * Drives a student's homework screen: it loads the assignment text and attachments from the
 * server, then either offers an answer form (status below 2) or shows the submitted answer and its
 * grading. Picked images are deduplicated into filePath, turned into thumbnails on a background
 * OffThread and posted back through the handler. Picked documents go into fileList, and each list
 * is capped at nine. Submitting runs a chain: the document step ends in a ResListEvent, onResEvent
 * collects the file ids, and each image then gets a credential, an upload and a resource record.
 * Once img_ids reaches total_image, TestConnect posts the answer, with file_ids, img_ids and
 * total_image carrying state across these asynchronous steps.
 */
package com.mireto.student.fragment;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.parent.adapter.PicGridAdapter;
import com.mireto.parent.adapter.StuPicGridAdapter;
import com.mireto.parent.entity.BaiduDemo;
import com.mireto.parent.entity.PictureModel;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.entity.RefreshMixEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.StudentAnswerInfo;
import com.mireto.teacher.model.LoadImage;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuHWGeneralSelfFragment extends Fragment {

    private View view;
    private StuHWGeneralActivity act;
    private Context mContext;
    /**
     * Grid of the documents the student has picked for the answer, backed by datas_file and
     * picGridAdapter_file.
     */
    CustomGridView upload_file;
    /**
     * Grid of the images the student has picked, backed by datas_image; tapping its add tile opens
     * the gallery/camera menu.
     */
    CustomGridView upload_image;

    /**
     * Initial backing lists handed to the read-only grid adapters in initView; later server data
     * reaches those adapters through setDatas with freshly built lists.
     */
    List<BaiduDemo> datas_image_tea = new ArrayList<>();
    List<BaiduDemo> datas_file_tea = new ArrayList<>();

    List<BaiduDemo> datas_image_stu = new ArrayList<>();
    List<BaiduDemo> datas_file_stu = new ArrayList<>();

    /**
     * Server ids gathered during one submit: file_ids from the document upload event, img_ids from
     * each saved image record. The commit button clears both, and TestConnect joins them into rid.
     */
    ArrayList<String> file_ids = new ArrayList<>();
    ArrayList<String> img_ids = new ArrayList<>();
    PicGridAdapter picGridAdapter_file;
    PicGridAdapter picGridAdapter_image;

    StuPicGridAdapter picGridAdapter_file_stu;
    StuPicGridAdapter picGridAdapter_image_stu;

    StuPicGridAdapter picGridAdapter_file_tea;
    StuPicGridAdapter picGridAdapter_image_tea;


    private TextView tv_right;
    private TextView tv_content;
    private TextView tv_detail;

    private View can_answer;
    private View show_answer;
    private LinearLayout ll_headview;
    private TextView edu_f_hw_general_name;
    private TextView edu_f_hw_general_name_title;
    private ImageView imv_back;
    private Button can_answer_commit;
    private EditText upload_file_content;

    CustomGridView upload_file_stu;
    CustomGridView upload_image_stu;
    TextView tv_content_stu;

    CustomGridView upload_file_tea;
    CustomGridView upload_image_tea;

    /**
     * Request codes for the image and document pickers; the pickers are started from the host
     * activity, so their results arrive there.
     */
    private int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private int REQUEST_CODE_CHOOSE_FILE = 22;
    /**
     * Models for the two answer grids. Each ends with an add tile (PictureModel(true)) while it
     * holds fewer than nine real entries, so code that counts or uploads entries skips the isAdd()
     * ones.
     */
    private ArrayList<PictureModel> datas_image = new ArrayList<>();
    private ArrayList<PictureModel> datas_file = new ArrayList<>();

    /**
     * Documents chosen for the answer; addDataFile checks them for duplicates and the nine-file
     * cap, and the commit button rebuilds the list from datas_file.
     */
    private ArrayList<SDFile> fileList = new ArrayList<>();

    private PicPopuwindow popuwindow2;
    private PicPopuwindow popuwindow;

    /**
     * Number of real images in the current submit, counted by upLoadImageResource; upLoadImageUrl
     * compares img_ids against it to know when every image has been saved.
     */
    int total_image = 0;
    /**
     * Homework status copied from the activity in initDatas: below 2 shows the answer form, 2
     * shows an ungraded submission, and 3 adds the score and note.
     */
    private int status;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a StuHWGeneralActivity, or this cast throws; the fragment reads the
        // homework id and status from it and uses it for navigation, pickers and finishing.
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused, so returning to the fragment keeps the picked
        // files and does not run initView again. That matters because initView registers with
        // EventBus, and registering the same subscriber twice throws.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_hw_general_self, container, false);
            initView();
            initDatas();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops the shared player when the fragment is hidden, so playback started from this
        // screen does not continue behind another one.
        if (hidden) {
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private NormalPopuwindow pop;

    /**
     * Merges newly picked images into filePath: an image whose absolute path is already there is
     * skipped with a toast, and once nine are held the rest are refused. Example: with 7 held and
     * 4 new distinct picks, the first 2 are added and the other 2 each show the limit toast.
     * datas_image is cleared here and rebuilt by the handler once the thumbnails are ready.
     */
    public void addData(List<SDFile> paths) {
        Log.e("TAG", "addData: " + paths.size());
        datas_image.clear();
        for (int i = 0; i < paths.size(); i++) {
            boolean exit = false;
            for (int j = 0; j < filePath.size(); j++) {
                SDFile sdFile = paths.get(i);
                SDFile sdFile1 = filePath.get(j);
                if (TextUtils.equals(sdFile.getAbsolutePath(), sdFile1.getAbsolutePath())) {
                    exit = true;
                    ToastUtil.showShortToast("重复照片已过滤");
                    break;
                }
            }
            if (!exit) {
                if (filePath.size() >= 9) {
                    ToastUtil.showShortToast("不可超过最大值9张");
                } else {
                    filePath.add(paths.get(i));
                }
            }
        }
        // Must be set before the thread starts: a thread that finds it cleared (by onDestroy or by
        // a failed pass) does nothing.
        working = true;
        // Each pick gets a new generation, so the handler drops the result of an older pass that
        // finishes later.
        thumbGeneration++;
        // The runnable copies filePath and this generation in its field initializers, on this
        // thread, before the thread starts.
        new Thread(new OffThread(act)).start();
    }

    /**
     * Adds picked documents to datas_file and fileList. The add tile is taken out first so that
     * new models land before it, and it is put back at the end if fewer than nine entries remain.
     */
    public void addDataFile(ArrayList<EssFile> paths) {
        Log.e("TAG", "addData: " + paths.size());
        for (int i = 0; i < datas_file.size(); i++) {
            if (datas_file.get(i).isAdd()) {
                datas_file.remove(datas_file.get(i));
                break;
            }
        }
        boolean flag = false;
        if (paths != null) {
            for (EssFile path : paths) {
                String type = path.getMimeType();
                // Only types whose MIME string contains word, vnd, rtf or pdf are kept; anything
                // else sets flag, so a single filtered toast is shown after the loop.
                if (!TextUtils.isEmpty(type) && (type.contains("word") || type.contains("vnd") || type.contains("rtf") || type.contains("pdf"))) {
                    String pdf = getSuffix(path.getAbsolutePath());
                    PictureModel picturemodel = new PictureModel(path.getName(), path.getAbsolutePath(), pdf);

                    boolean isexit = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        SDFile sdFile = fileList.get(i);
                        if (TextUtils.equals(sdFile.getAbsolutePath(), path.getAbsolutePath())) {
                            isexit = true;
                            ToastUtil.showShortToast("重复文件已过滤");
                            break;
                        }
                    }
                    // A duplicate path is skipped, and a new one is added only while fileList
                    // holds fewer than nine. Example: with 8 held and 3 new picks, the first
                    // brings fileList to 9 and each later one shows the limit toast.
                    if (!isexit && fileList.size() < 9) {
                        datas_file.add(picturemodel);
                        SDFile file = new SDFile(path.getName(), path.getAbsolutePath());
                        file.setType("文档");
                        fileList.add(file);
                    } else if (fileList.size() == 9) {
                        ToastUtil.showShortToast("不可超过最大文件数9个");
                    }
                } else {
                    flag = true;
                }
            }
            if (flag)
                ToastUtil.showShortToast("不符合指定类型的文件已过滤");
        }
        // With nine entries no add tile is appended, so the grid offers no further slot until an
        // entry is deleted.
        if (datas_file.size() < 9)
            datas_file.add(new PictureModel(true));
        if (picGridAdapter_file != null) {
            picGridAdapter_file.setDatas(datas_file);
        }
    }

    /**
     * Returns the text from the last dot to the end, dot included: report.pdf gives .pdf, while
     * null or a name without a dot gives an empty string.
     */
    public String getSuffix(String fileName) {
        if (fileName != null && fileName.contains(".")) {
            String pdf = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            return pdf;
        } else {
            return "";
        }
    }

    private void initView() {
        upload_file = (CustomGridView) view.findViewById(R.id.can_answer_upload_file);
        upload_image = (CustomGridView) view.findViewById(R.id.can_answer_upload_image);


        // Both answer grids start out holding only an add tile.
        datas_file.add(new PictureModel(true));
        datas_image.add(new PictureModel(true));

        picGridAdapter_file = new PicGridAdapter(mContext, datas_file, 2);
        upload_file.setAdapter(picGridAdapter_file);
        picGridAdapter_image = new PicGridAdapter(mContext, datas_image, 0);
        upload_image.setAdapter(picGridAdapter_image);

        initGridView(upload_file, picGridAdapter_file);
        initGridView(upload_image, picGridAdapter_image);
        // Type 1 ties the image grid to filePath and type 2 ties the document grid to fileList
        // when entries are deleted.
        initGridViewClick(picGridAdapter_image, datas_image, 1);
        initGridViewClick(picGridAdapter_file, datas_file, 2);

        // popuwindow offers document picking (browse or by type) and popuwindow2 offers gallery or
        // camera; setClick wires their actions.
        popuwindow = new PicPopuwindow(act);
        popuwindow.setTop("从目录选择");
        popuwindow.setBottom("快捷选择");
        popuwindow2 = new PicPopuwindow(act);
        popuwindow2.setTop("从图库选择");
        popuwindow2.setBottom("拍摄照片");


        upload_file_stu = (CustomGridView) view.findViewById(R.id.upload_file_stu);
        upload_image_stu = (CustomGridView) view.findViewById(R.id.upload_image_stu);
        tv_content_stu = (TextView) view.findViewById(R.id.edu_f_ll_hw_detail_stu);

        picGridAdapter_file_stu = new StuPicGridAdapter(act, datas_file_tea);
        picGridAdapter_image_stu = new StuPicGridAdapter(act, datas_image_tea);

        upload_file_stu.setAdapter(picGridAdapter_file_stu);
        upload_image_stu.setAdapter(picGridAdapter_image_stu);

        initGridView(upload_file_stu, picGridAdapter_file_stu);
        initGridView(upload_image_stu, picGridAdapter_image_stu);

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("作业");
        tv_right.setText("开始答题");
        // The header's right-hand action is hidden on this screen.
        tv_right.setVisibility(View.GONE);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);//返回按键

        can_answer = view.findViewById(R.id.can_answer);
        show_answer = view.findViewById(R.id.show_answer);
        edu_f_hw_general_name = (TextView) view.findViewById(R.id.edu_f_hw_general_name);
        edu_f_hw_general_name_title = (TextView) view.findViewById(R.id.edu_f_hw_general_name_title);
        can_answer_commit = (Button) view.findViewById(R.id.can_answer_commit);//提交按钮
        upload_file_content = (EditText) view.findViewById(R.id.upload_file_content);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_content = (TextView) view.findViewById(R.id.edu_f_hw_general_content);
        tv_detail = (TextView) view.findViewById(R.id.edu_f_ll_hw_detail);

        upload_file_tea = (CustomGridView) view.findViewById(R.id.upload_file);
        upload_image_tea = (CustomGridView) view.findViewById(R.id.upload_image);

        picGridAdapter_file_tea = new StuPicGridAdapter(act, datas_file_tea);
        picGridAdapter_image_tea = new StuPicGridAdapter(act, datas_image_tea);

        upload_file_tea.setAdapter(picGridAdapter_file_tea);
        upload_image_tea.setAdapter(picGridAdapter_image_tea);

        initGridView(upload_file_tea, picGridAdapter_file_tea);
        initGridView(upload_image_tea, picGridAdapter_image_tea);

        // Registered once per inflated view and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setCallBack();
        pop = new NormalPopuwindow(act);
        // setCallBack and setClick need the adapters and popups created above, so they run last.
        setClick();
    }

    /**
     * Wires an answer grid's tap and delete callbacks. A tap on the image grid opens the
     * gallery/camera menu. A tap on the document grid first calls requestPicturePermissions with
     * code 666 and opens the document menu only when that returns true.
     */
    private void initGridViewClick(final PicGridAdapter adapter, final List<PictureModel> datas, final int type) {
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (adapter == picGridAdapter_image) {
                    showPopuwidow2();
                } else {
                    if (PermissionUtil.requestPicturePermissions(act, 666))
                        showPopuwidow();
                }
            }
        });
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof PictureModel) {
                    final PictureModel entity = (PictureModel) o;
                    // A full grid holds nine real entries and no add tile, so an add tile is
                    // appended before the removal to bring a slot back. Example: with 9 images,
                    // deleting one takes the list to 10 and then to 9, which is 8 images plus the
                    // add tile.
                    if (datas.size() == 9 && !datas.get(8).isAdd()) {
                        datas.add(new PictureModel(true));
                    }
                    datas.remove(entity);
                    adapter.setDatas(datas);
                    // The selection list is kept in step with the grid by matching its absolute
                    // path against the model's file path, so a later pick or submit does not see
                    // the deleted entry.
                    if (type == 1) {
                        for (SDFile file : filePath) {
                            if (TextUtils.equals(file.getAbsolutePath(), entity.getFilePath())) {
                                filePath.remove(file);
                                break;
                            }
                        }
                    } else {
                        for (SDFile file : fileList) {
                            if (TextUtils.equals(file.getAbsolutePath(), entity.getFilePath())) {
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
     * Clears focus from the answer text box before showing the gallery/camera menu, and shows the
     * menu only once the view exists.
     */
    private void showPopuwidow2() {
        upload_file_content.clearFocus();
        if (popuwindow2 != null && view != null) {
            popuwindow2.showAtLocation(view);
        }
    }

    /**
     * Runs on the main thread for every ResListEvent on the default bus, including the one the
     * commit button posts with a null list when no documents were chosen. File ids are collected
     * before the image chain starts, so TestConnect sees them whatever order the image uploads
     * finish in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        List<UpLoadRes> resList = event.getResList();
        if (resList != null) {
            for (int i = 0; i < resList.size(); i++) {
                String id = resList.get(i).getId();
                file_ids.add(id);
            }
            ToastUtil.showShortToast("文件上传成功");
        }
        upLoadImageResource();
    }

    /**
     * Starts the image half of a submit. Each real image triggers its own getSTS, and these run in
     * parallel; with no images, the answer is committed at once.
     */
    public void upLoadImageResource() {
        total_image = 0;
        for (PictureModel pictureModel : datas_image) {
            if (!pictureModel.isAdd()) {
                total_image++;
            }
        }
        if (total_image == 0) {
            //如果全为空,继续提交上传
            TestConnect();
            return;
        }

        for (PictureModel pictureModel : datas_image) {
            if (!pictureModel.isAdd()) {
                String fileName = pictureModel.getWord_title();
                // The title is the file name without its last extension: photo.jpg gives photo.
                String title = fileName.substring(0, fileName.lastIndexOf("."));
                getSTS(title, fileName, pictureModel.getFilePath());
            }
        }
    }

    /**
     * Asks the service for an upload credential for one image. A response with a non-empty
     * uploadAddress carries the image id and upload auth and moves on to InitupLoadImage.
     * Otherwise the server's message, or a generic one, is toasted and this image stops here, so
     * total_image is not reached and nothing is committed.
     */
    public void getSTS(String title, String fileName, final String path) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败,请重新上传");
            return;
        }

        // Title and file name are URI-encoded so that spaces and non-ASCII names survive in the
        // query string.
        String url = "https://www.edu-service.example/api/vod/image/create?title=" + Uri.encode(title) + "&fileName=" + Uri.encode(fileName);
        //解析数据返回上传凭证
        GetRequest<String> getRequest = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                String errormssage = "请求出错，请稍后重试";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String uploadAddress = jsonObject.optString("uploadAddress");
                    String imageId = jsonObject.optString("imageId");
                    String uploadAuth = jsonObject.optString("uploadAuth");
                    if (!TextUtils.isEmpty(uploadAddress)) {
                        LoadImage loadImage = new LoadImage(uploadAddress, imageId, uploadAuth, path);
                        InitupLoadImage(loadImage);
                        return;
                    }
                    String message = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(message))
                        errormssage = message;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtil.showShortToast(errormssage);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求出错，重新上传");

            }
        });
    }

    /**
     * Uploads one image through its own VOD upload client. The image id from the credential is
     * stored in the VodInfo description, which is how onUploadSucceed knows which id to register
     * in upLoadImageUrl.
     */
    public void InitupLoadImage(LoadImage loadImage) {
        final String uploadAuth = loadImage.getUploadAuth(); // 从服务端获取到的UploadAuth

        final String uploadAddress = loadImage.getUploadAddress(); // 从服务器端获取的uploadAddress
        final VODUploadClientImpl uploader = new VODUploadClientImpl(MyApplication.getAppContext());
        /** 创建上传时的回调*/
        VODUploadCallback callback = new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                super.onUploadSucceed(info);
                Log.e("TAG", "onUploadSucceed: " + info.getVodInfo().getDesc());
                // The description read back here is the image id that was set before start.
                upLoadImageUrl(info.getVodInfo().getDesc());
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                super.onUploadFailed(info, code, message);
                // A failed upload only shows a toast; img_ids then stays short of total_image and
                // the commit does not run.
                ToastUtil.showShortToast("图片上传失败，请重新上传");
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
                // The credential is bound to the file as its upload starts, using the auth and
                // address captured from the credential response.
                uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
            }
        };
        // The callback is handed to the client here, before the file is added and the upload
        // started.
        uploader.init(callback);
        VodInfo vodInfo = new VodInfo();
        vodInfo.setDesc(loadImage.getImageId());
        uploader.addFile(loadImage.getPath(), vodInfo);
        uploader.start();

    }

    /**
     * Records an uploaded image as an AliImage resource. The returned id goes into img_ids, and
     * the response that brings the count up to total_image triggers TestConnect. Example: with 3
     * images, the commit fires on the third successful save, whatever order the saves return in.
     */
    public void upLoadImageUrl(String id) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败，请重新上传");
            return;
        }

        String url = "https://www.edu-service.example/resource/resourceController/save";
        HttpParams params = new HttpParams();//封装的OKgo的参数传递类
        params.put("type", "AliImage");
        params.put("videoId", id);
        PostRequest<String> postRequest = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                String errormssage = "请求出错，请重新上传";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String id = jsonObject.optString("id");
                    if (!TextUtils.isEmpty(id)) {
                        img_ids.add(id);
                        if (total_image == img_ids.size()) {
                            TestConnect();
                        }
                        // The number in the toast counts saves in the order they arrive, not the
                        // image's place in the grid.
                        ToastUtil.showShortToast("第" + img_ids.size() + "张图片上传成功");
                        return;
                    }
                    String message = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(message))
                        errormssage = message + "，请重新上传";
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
     * Shows the document menu after clearing focus from the answer text box.
     */
    public void showPopuwidow() {
        upload_file_content.clearFocus();
        if (popuwindow != null && view != null) {
            popuwindow.showAtLocation(view);
        }
    }

    /**
     * Opens a multi-select gallery limited to images, up to nine at once; the result goes to the
     * host activity under REQUEST_CODE_CHOOSE_IMAGE.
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

    /**
     * Wires taps on the read-only grids. Image taps hand the grid's list and the tapped position
     * to the activity and switch it to fragment 7. Document taps open DOCActivity with the
     * resource's document id, name and type.
     */
    private void setCallBack() {
        picGridAdapter_image_tea.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The adapter reports the tapped position as an Integer, which is unboxed here.
                int position = (int) o;
                act.setDemos_image(picGridAdapter_image_tea.getDatas());
                act.setPosition(position);
                act.switchFragment(7);
            }
        });

        picGridAdapter_image_stu.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                int position = (int) o;
                act.setDemos_image(picGridAdapter_image_stu.getDatas());
                act.setPosition(position);
                act.switchFragment(7);
            }
        });

        picGridAdapter_file_tea.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                int position = (int) o;
                act.setDemos_file(picGridAdapter_file_tea.getDatas());
                BaiduDemo dataPosition = picGridAdapter_file_tea.getDataPosition(position);
                Intent intent = new Intent();
                intent.setClass(mContext, DOCActivity.class);
                intent.putExtra("documentId", dataPosition.getBosDocId());
                intent.putExtra("title", dataPosition.getFileName());
                intent.putExtra("type", dataPosition.getType());
                mContext.startActivity(intent);
            }
        });

        picGridAdapter_file_stu.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                int position = (int) o;
                act.setDemos_file(picGridAdapter_file_stu.getDatas());
                BaiduDemo dataPosition = picGridAdapter_file_stu.getDataPosition(position);
                Intent intent = new Intent();
                intent.setClass(mContext, DOCActivity.class);
                intent.putExtra("documentId", dataPosition.getBosDocId());
                intent.putExtra("title", dataPosition.getFileName());
                // The submitted-answer grid passes a fixed type of ppt here rather than the
                // resource's own type.
                intent.putExtra("type", "ppt");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sizes a grid for the editable adapters and also stores the column width in the rawWidth
     * field, which OffThread uses as the thumbnail size. Portrait phones get three columns of
     * (screen width − 50dp) / 3: for example, a 1080px screen at density 3 gives (1080 − 150) / 3
     * = 310px. Tablets and landscape use fixed 120dp columns with AUTO_FIT.
     */
    private void initGridView(CustomGridView gridview, PicGridAdapter adapter) { //这里的适配器里面增加个rawwidth。做变高处理
        if (mContext == null | act == null) {
            return;
        }
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            if (gridview != null) {
                WindowManager wm = act.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int screenWidth = outMetrics.widthPixels;//获取屏幕宽度

                rawWidth = (screenWidth - DensityUtil.dip2px(mContext, 50)) / 3;
                if (adapter != null) {
                    adapter.setRawWidth(rawWidth);
                }
                gridview.setNumColumns(3);

                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        } else {
            rawWidth = DensityUtil.dip2px(mContext, 120f);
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

    /**
     * Applies the same layout rules to the read-only grids, but the width stays local, so these
     * calls leave the thumbnail size in rawWidth unchanged.
     */
    private void initGridView(CustomGridView gridview, StuPicGridAdapter adapter) {
        if (mContext == null | act == null) {
            return;
        }
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            if (gridview != null) {
                WindowManager wm = act.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int screenWidth = outMetrics.widthPixels;//获取屏幕宽度

                int rawWidth = (screenWidth - DensityUtil.dip2px(mContext, 50)) / 3;
                if (adapter != null) {
                    adapter.setRawWidth(rawWidth);
                }
                gridview.setNumColumns(3);

                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
        } else {
            int rawWidth = DensityUtil.dip2px(mContext, 120f);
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

    private int rawWidth;

    /**
     * Runs on the main thread, which owns datas_image and the grid adapters; OffThread only builds
     * the models and posts them here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 marks a finished thumbnail pass; other messages only reach the superclass.
            if (msg.what == 1) {
                // Only the thumbnails of the latest pick are shown, and only those still picked.
                if (msg.obj instanceof List && msg.arg1 == thumbGeneration) {
                    // The grid is rebuilt from scratch: each model is kept only if its path is
                    // still in filePath, and the add tile is appended while fewer than nine
                    // remain.
                    datas_image.clear();
                    for (Object o : (List<?>) msg.obj) {
                        PictureModel model = (PictureModel) o;
                        for (SDFile sdFile : filePath) {
                            if (TextUtils.equals(sdFile.getAbsolutePath(), model.getFilePath())) {
                                datas_image.add(model);
                                break;
                            }
                        }
                    }
                    if (datas_image.size() < 9)
                        datas_image.add(new PictureModel(true));
                    if (picGridAdapter_image != null)
                        picGridAdapter_image.setDatas(datas_image);
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Cleared by onDestroy or by a failed thumbnail pass; OffThread.run checks it before doing any
     * work.
     */
    boolean working = true;
    /**
     * Raised by each addData call; each OffThread captures the value current at the moment it is
     * built.
     */
    private int thumbGeneration = 0;
    /**
     * Absolute paths of the images picked for the answer, held to at most nine by addData and
     * changed here only on the main thread.
     */
    private ArrayList<SDFile> filePath = new ArrayList<>();

    /**
     * Background task that builds a thumbnail model for each image in its snapshot and posts the
     * list to the handler with what set to 1 and its generation in arg1.
     */
    public class OffThread implements Runnable {
        WeakReference<StuHWGeneralActivity> mThreadActivityRef;
        // Copied when the runnable is built on the main thread, so the loop never reads filePath.
        final ArrayList<SDFile> files = new ArrayList<>(filePath);
        final int generation = thumbGeneration;

        public OffThread(StuHWGeneralActivity activity) {
            mThreadActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // 为选中的图片生成缩略图，完成后通知主线程刷新
            if (working) {
                try {
                    final ArrayList<PictureModel> models = new ArrayList<>();
                    for (SDFile sdFile : files) {
                        try {
                            String path = sdFile.getAbsolutePath();
                            // The thumbnail is first looked up through the media store by image
                            // id, then cropped to a rawWidth square, with OPTIONS_RECYCLE_INPUT
                            // letting the source bitmap be recycled. If that yields null, the file
                            // is decoded directly at that size.
                            String mImgId = BitmapUtils.getImageIdFromPath(mContext.getContentResolver(), path);
                            Bitmap image = BitmapUtils.getThumbnailsFromImageId(mContext.getContentResolver(), mImgId);
                            image = ThumbnailUtils.extractThumbnail(image, rawWidth, rawWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            if (image == null)
                                image = BitmapUtils.getImageThumbnail(path, rawWidth, rawWidth);

                            PictureModel pictureModel = new PictureModel(image, path, sdFile.getFileName());
                            models.add(pictureModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = models;
                    message.arg1 = generation;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears working; addData sets it again before it starts the next pass.
                    working = false;
                }
            }
        }
    }

    /**
     * Loads what the screen shows. Without a network it returns before anything is set, including
     * which section is visible. Otherwise it picks the section from status, fetches the assignment
     * and, for status 2 or higher, also fetches the student's submitted answer; the two requests
     * run independently.
     */
    private void initDatas() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败，请重新上传");
            return;
        }

        status = act.getStatus();
        if (status < 2) {
            can_answer.setVisibility(View.VISIBLE);
            show_answer.setVisibility(View.GONE);
        } else {
            can_answer.setVisibility(View.GONE);
            show_answer.setVisibility(View.VISIBLE);
        }
        Log.e("TAG", "initDatas: " + status);
        // The score and note lines are shown only for submitted homework, status 2 or 3.
        if (status == 3 || status == 2) {
            edu_f_hw_general_name_title.setVisibility(View.VISIBLE);
            edu_f_hw_general_name.setVisibility(View.VISIBLE);
        } else {
            edu_f_hw_general_name_title.setVisibility(View.GONE);
            edu_f_hw_general_name.setVisibility(View.GONE);
        }

        final ArrayList<BaiduDemo> demos_image = new ArrayList<>();
        final ArrayList<BaiduDemo> demos_file = new ArrayList<>();
        String hid = act.getHid();
        String url = "https://www.edu-service.example/api/homework/get?id=" + hid;
        GetRequest<String> getRequest = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String string = jsonObject.optString("content");
                    String content = "";
                    String detail = "";
                    if (!TextUtils.isEmpty(string)) {
                        // The content field holds the summary and the detail joined by the marker
                        // zq_zq, and only the first two parts are used. Example: Read chapter
                        // 1zq_zqSee the PDF gives content Read chapter 1 and detail See the PDF.
                        // Without the marker the split yields one part, so both fall back to the
                        // default texts below.
                        String[] zq_zqs = string.split("zq_zq", -1);
                        if (zq_zqs != null && zq_zqs.length >= 2) {
                            content = zq_zqs[0];
                            detail = zq_zqs[1];
                        }
                    }
                    if (TextUtils.isEmpty(content)) {
                        content = "请同学们认真做作业，按时完成";
                    }
                    if (TextUtils.isEmpty(detail)) {
                        detail = "作业详情见附件";
                    }
                    tv_detail.setText(detail);
                    tv_content_stu.setText(content);
                    JSONArray homeworkResources = jsonObject.optJSONArray("homeworkResources");
                    // With no resources the teacher grids keep their earlier data, because this
                    // returns before setDatas.
                    if (homeworkResources == null || homeworkResources.length() == 0)
                        return;
                    for (int i = 0; i < homeworkResources.length(); i++) {
                        JSONObject jsonObject1 = homeworkResources.optJSONObject(i);
                        if (jsonObject1 != null) {
                            JSONObject resource = jsonObject1.optJSONObject("resource");
                            if (resource != null) {
                                String type = resource.optString("type");
                                String fileName = resource.optString("fileName");
                                String ext = resource.optString("ext");
                                String videoId = resource.optString("videoId");
                                String bosDocId = resource.optString("bosDocId");
                                BaiduDemo demo = new BaiduDemo(type, fileName, ext, videoId, bosDocId);
                                // Only AliImage resources go to the image grid; every other type,
                                // documents included, goes to the file grid.
                                if ("AliImage".equals(type)) {
                                    demo.setType("image");
                                    demos_image.add(demo);
                                } else {
                                    demo.setType("file");
                                    demos_file.add(demo);
                                }
                            }
                        }
                    }
                    picGridAdapter_file_tea.setDatas(demos_file, 1);
                    picGridAdapter_image_tea.setDatas(demos_image, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast("请求出错，请稍后重试");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                ToastUtil.showShortToast("请求出错，请稍后重试");
            }
        });

        // Only a submitted homework has an answer to show.
        if (status >= 2) {
            String url2 = "https://www.edu-service.example/api/homework/getStudentHomework?hid=" + hid + "&sid=" + SharedPreferencesUtil.getString(mContext, "userId");
            GetRequest<String> getRequest2 = OkGo.<String>get(url2).cacheMode(CacheMode.NO_CACHE);
            getRequest2.execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String content = jsonObject.optString("content");
                        String detail = jsonObject.optString("detail");
                        if (TextUtils.isEmpty(content)) {   //此为作业回复,要写系统内容
                            content = "作业详情见附件";
                        }
                        tv_content.setText(content);
                        // Status 3 shows the score and note from the response, while status 2 says
                        // the answer is not yet graded.
                        if (status == 3) {
                            double totalPoints = jsonObject.optDouble("totalPoints");
                            String note = jsonObject.optString("note");
                            edu_f_hw_general_name.setText("批阅分数：" + totalPoints + "\n批阅备注：" + note);
                        } else if (status == 2) {
                            edu_f_hw_general_name.setText("暂未批阅");
                        }
                        String resourceId = jsonObject.optString("resourceId");
                        // resourceId is passed unchanged as the ids query value of
                        // getResourceImage; when it is empty, both answer grids are given empty
                        // lists.
                        if (!TextUtils.isEmpty(resourceId)) {
                            getResourceImage(resourceId);
                            return;
                        }
                        ArrayList<BaiduDemo> demos_image = new ArrayList<>();
                        ArrayList<BaiduDemo> demos_file = new ArrayList<>();
                        picGridAdapter_file_stu.setDatas(demos_file, 1);
                        picGridAdapter_image_stu.setDatas(demos_image, 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);

                    ToastUtil.showShortToast("请求出错，请稍后重试");
                }
            });
        }
    }

    /**
     * Fetches the details for the resource ids of a submitted answer. The body is a JSON array of
     * resources, split into the image and file grids the same way as the assignment's resources; a
     * body that is not an array lands in the catch and shows the error toast.
     */
    private void getResourceImage(String ids) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "https://www.edu-service.example/resource/resourceController/getResourcesDetailInfo?ids=" + ids + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        GetRequest<String> getRequest = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);

        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                ArrayList<BaiduDemo> demos_image = new ArrayList<>();
                ArrayList<BaiduDemo> demos_file = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            String type = jsonObject.optString("type");
                            String fileName = jsonObject.optString("fileName");
                            String ext = jsonObject.optString("ext");
                            String videoId = jsonObject.optString("videoId");
                            String bosDocId = jsonObject.optString("bosDocId");
                            BaiduDemo baiduDemo = new BaiduDemo(type, fileName, ext, videoId, bosDocId);
                            if ("AliImage".equals(type)) {
                                baiduDemo.setType("image");
                                demos_image.add(baiduDemo);
                            } else {
                                baiduDemo.setType("file");
                                demos_file.add(baiduDemo);
                            }
                        }
                    }
                    picGridAdapter_file_stu.setDatas(demos_file, 1);
                    picGridAdapter_image_stu.setDatas(demos_image, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast("请求出错，请稍后重试");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求出错，请稍后重试");
            }
        });
    }

    /**
     * Wires the back button, the submit button and the two picker menus.
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        can_answer_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileList is rebuilt from the grid's real entries at submit time and both id
                // lists are cleared, so a resubmit after a failure starts from empty.
                fileList.clear();
                for (PictureModel pictureModel : datas_file) {
                    if (!pictureModel.isAdd()) {
                        SDFile sdFile = new SDFile(pictureModel.getTitle(), pictureModel.getFilePath());
                        fileList.add(sdFile);
                    }
                }

                ToastUtil.showShortToast("正在提交作业,开始上传数据,请稍后...");
                file_ids.clear();
                img_ids.clear();
                if (fileList.size() != 0) {
                    ToastUtil.showShortToast("正在上传文件");
                    FileUpLoad.uploadSDFiles(mContext, fileList, false);
                } else {
                    // With no documents, an event with a null list is posted, so onResEvent skips
                    // the file step and starts the image chain in the same way.
                    EventBus.getDefault().post(new ResListEvent(null));
                }
            }
        });

        if (popuwindow2 != null) {
            // Gallery picking requests picture permission with code 555 and opens only when that
            // call returns true; the camera item likewise uses camera permission with code 888.
            popuwindow2.setCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    if (PermissionUtil.requestPicturePermissions(act, 555))
                        goCheckImg();
                }
            });

            popuwindow2.setCallback2(new PopCallBack() {
                @Override
                public void onSuccess() {
                    if (PermissionUtil.requestCameraPermissions(act, 888)) {
                        startCamera();
                    }
                }
            });
        }

        if (popuwindow != null) {
            popuwindow.setCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    // Both document items open the file picker for up to nine files under
                    // REQUEST_CODE_CHOOSE_FILE; the second item limits it to Office and PDF
                    // extensions.
                    FilePicker.from(act).chooseForBrowser().setMaxCount(9).requestCode(REQUEST_CODE_CHOOSE_FILE).start();
                }
            });

            popuwindow.setCallback2(new PopCallBack() {
                @Override
                public void onSuccess() {
                    FilePicker.from(act).chooseForMimeType()
                            .setMaxCount(9)
                            .setFileTypes("docx", "doc", "pdf", "ppt", "pptx", "xls", "xlsx")
                            .requestCode(REQUEST_CODE_CHOOSE_FILE)
                            .start();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        working = false;
        // Stops a thumbnail pass that has not begun and drops pending messages, so nothing touches
        // the grids after destroy.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE, and has it write into a
     * temp file from FileUtils. The output Uri is stored on the activity, which receives the
     * result under request code 1.
     */
    public void startCamera() {
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (in.resolveActivity(act.getPackageManager()) != null) {
            File tmpFile = null;
            try {
                tmpFile = FileUtils.createTmpFile(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tmpFile != null && tmpFile.exists()) {
                Uri imageUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(tmpFile);
                    act.setimageUri(imageUri);
                    in.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    act.startActivityForResult(in, 1);

                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tmpFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    act.setimageUri(imageUri);
                    in.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    act.startActivityForResult(in, 1);
                }
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }

    /**
     * Commits the answer once all uploads are done. An answer with no documents chosen, no saved
     * images and blank text is refused.
     */
    private void TestConnect() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败，请重新上传");
            return;
        }

        String content = upload_file_content.getText().toString().trim();
        if (fileList.size() == 0 && img_ids.size() == 0 && TextUtils.isEmpty(content)) {
            ToastUtil.showShortToast("回答不允许为空");
            return;
        }

        JSONArray array_image = new JSONArray();
        for (String img_id : img_ids) {
            array_image.put(img_id);
        }

        for (String img_id : file_ids) {
            array_image.put(img_id);
        }

        // rid joins the image ids and then the file ids with commas and no trailing comma: img_ids
        // a, b and file_ids c give a,b,c, and with no ids it stays empty.
        String rid = "";
        for (int i = 0; i < array_image.length(); i++) {
            String string = array_image.optString(i);
            rid += string;
            if (i != array_image.length() - 1) {
                rid += ",";
            }
        }

        String url = "https://www.edu-service.example/api/homework/commitHomework";
        HttpParams params = new HttpParams();//封装的OKgo的参数传递类
        //输入参数
        params.put("hid", act.getHid());
        // uid is the userId stored in shared preferences, the same value the read requests send as
        // sid and userId.
        params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("content", content);
        params.put("rid", rid);
        PostRequest<String> postRequest = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError deals with an error body using its own message; only otherwise is
                // success shown, a RefreshMixEvent posted and the activity finished.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error)
                    return;
                StudentAnswerInfo studentAnswerInfo = Convert.fromJson(json, StudentAnswerInfo.class);
                ToastUtil.showShortToast("提交作业成功");
                EventBus.getDefault().post(new RefreshMixEvent(true, 0));
                act.finish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("提交作业失败");
            }
        });

    }

}
