/*
 * Shows one public question with its reply thread and lets the asker or a manager answer with text
 * plus either up to nine images or one video, or rate the answer. onCreate reads the question
 * entity and the role from the intent, initView binds views and registers with EventBus, initDatas
 * picks the bottom area from role and status, and getDatas loads the replies. Sending runs in two
 * stages: the send button uploads any attachments, and the VideoResEvent and ResListEvent handlers
 * pass the returned ids to sendMessage, which posts the reply. All steps share the attachment
 * state in filePath, flag, isFromCamera, picUri and sendEvent, on the main thread except one
 * thumbnail task.
 */
package com.mireto.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.mireto.common.utils.ChenJingET;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.adapter.AnswerInfoAdapter;
import com.mireto.parent.adapter.PictureGridAdapter;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.entity.PublicReplyEntity;
import com.mireto.parent.entity.RefreshAnswerEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.parent.entity.VideoUrlEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.parent.view.EvaluatePop;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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

public class PublicAnswerActivity extends BaseActivity {

    private TextView tv_title, tv_right;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private ScrollView scrollview;
    private TextView An_title, An_desc;
    private LinearLayout ll_more, ll_shou;    //更多
    private RecyclerView rv_answer;
    private AnswerInfoAdapter anAdapter; //回复列表
    /**
     * The same list object is given to the adapter's constructor and to setDatas, and getDatas
     * clears and refills it in place rather than replacing it.
     */
    private List<PublicReplyEntity> datas = new ArrayList<>();

    private LinearLayout ll_domain;    //底部回复区域
    private EditText et_answer; //回复编辑框
    private ImageView imv_picture, imv_video; //相册 或 视频
    private SpaceResCard spaceResCard;
    private CustomGridView gridview;
    private PictureGridAdapter adapter;
    private LinearLayout ll_again; //再次回答、追问或评价
    private TextView tv_again, tv_evaluate;
    private PublicAnswerEntity answerEntity;    //回答信息
    /**
     * Read from the "Role" extra and false when absent. It selects the reply-list URL, whether
     * sendMessage adds userIds, and which labels initbottom shows.
     */
    private boolean isManager;

    /**
     * Request codes for the two Matisse pickers, matched in onActivityResult. The camera capture
     * uses the literal request code 1 instead.
     */
    private final int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private final int REQUEST_CODE_CHOOSE_VIDEO = 22;
    /**
     * True only when the current attachment is a photo captured by the camera app. Such files are
     * then deleted after upload or when removed from the grid.
     */
    private boolean isFromCamera;//是否是拍摄的照片
    /**
     * Set by startCamera before launching the camera and read back in onActivityResult case 1 to
     * locate the captured photo.
     */
    public Uri imageUri;
    public String imagePath;
    public File imageFile;
    private EvaluatePop evaluatePop;
    /**
     * Thumbnail path for the chosen video, filled by onVideoEvent or by the background task in
     * addData. The send button refuses a video while it is empty.
     */
    private String picUri; //视频缩略图path
    /**
     * Kept so the recorder's output directory can be deleted when the video is removed, after a
     * successful reply, or in onDestroy.
     */
    private VideoUrlEvent sendEvent; //视频资源地址
    /**
     * Holds either exactly one video path or image paths, never both, because each fill clears it
     * first. The grid adapter receives this same list.
     */
    private List<String> filePath = new ArrayList<>(); //图片资源path
    private LinearLayout ll_res; //相册视频发送区域
    private RelativeLayout rl_video;  // 发送视频容器视图
    private ImageView con_video, con_del; //视频发送预览图
    /**
     * False means the image flow and true means the video flow. The popup callbacks and addData
     * read it to choose a picker, the capture action and the preview.
     */
    private boolean flag = false;
    private PicPopuwindow popuwindow;
    /**
     * Cell width computed by initGridView and handed to both adapters and to spaceResCard.
     */
    private int rawWidth;
    /**
     * Debounce window for the send button. A tap within 2000 ms of the last accepted tap is
     * ignored.
     */
    private final static int FAST_CLICK_DELAY_TIME = 2000;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_public_answer);
        ChenJingET.assistActivity(PublicAnswerActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // May be null when the extra is missing. initDatas, getDatas and sendMessage then return
        // early.
        answerEntity = (PublicAnswerEntity) getIntent().getSerializableExtra("AnswerEntity");
        isManager = getIntent().getBooleanExtra("Role", false);
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoUrlEvent ev) {
        String videoPath = ev.getVideoUri();
        picUri = ev.getPicUri();
        sendEvent = ev;
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(picUri)) {
            // Clearing first drops any images already picked, so images and a video never travel
            // in the same message.
            filePath.clear();
            filePath.add(videoPath);
            //播放填充
            gridview.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(picUri).centerCrop().thumbnail(0.5f).into(con_video);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setClickable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(VideoResEvent ev) {
        String videoRes = ev.getRes();
        String picRes = ev.getPicUrl();
        if (!TextUtils.isEmpty(videoRes) && !TextUtils.isEmpty(picRes)) {
            sendMessage(picRes, videoRes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent ev) {
        // A captured photo is a temporary file, so it is deleted once uploaded. This reads the
        // first entry of filePath, which holds that single photo.
        if (isFromCamera) {
            String path = filePath.get(0);
            FileUtils.deletePic(mContext, path);
        }
        List<UpLoadRes> files = ev.getResList();
        String picCode = "";
        if (!files.isEmpty()) {
            for (UpLoadRes file : files) {
                picCode += file.getId() + ",";
            }
        }
        // Drops the trailing comma left by the loop.
        if (!TextUtils.isEmpty(picCode) && picCode.contains(",")) {
            picCode = picCode.substring(0, picCode.length() - 1);
        }
        sendMessage(picCode, "");
    }

    /**
     * Order matters here. The grid adapter is created before initGridView so it receives rawWidth,
     * and initGridView runs before initDatas so spaceResCard gets a computed width. The EventBus
     * registration is undone in onDestroy.
     */
    private void initView() {
        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_act_answer_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("发送");
        // Stays hidden until there is text or an attachment. The text watcher, addData,
        // onVideoEvent and the delete handlers toggle it.
        tv_right.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = (SmartRefreshLayout) findViewById(R.id.edu_f_smart_refresh);
        // Pull-to-refresh only. The reply list is loaded in one request with no paging.
        refresh.setEnableLoadmore(false);
        scrollview = (ScrollView) findViewById(R.id.edu_f_answer_scrollview);
        An_title = (TextView) findViewById(R.id.edu_i_public_answer_title);
        An_desc = (TextView) findViewById(R.id.edu_i_public_answer_desc);
        ll_more = (LinearLayout) findViewById(R.id.edu_v_space_more);
        spaceResCard = (SpaceResCard) findViewById(R.id.edu_v_space_res_card);
        spaceResCard.setVisibility(View.GONE);
        ll_shou = (LinearLayout) findViewById(R.id.edu_v_space_more_shou);
        ll_shou.setVisibility(View.GONE);
        rv_answer = (RecyclerView) findViewById(R.id.edu_f_public_answer_recycler);
        anAdapter = new AnswerInfoAdapter(mContext, datas);
        rv_answer.setLayoutManager(new LinearLayoutManager(this));
        rv_answer.setAdapter(anAdapter);
        ll_domain = (LinearLayout) findViewById(R.id.edu_f_public_answer_domain);
        et_answer = (EditText) findViewById(R.id.edu_f_pb_et_answer);
        gridview = (CustomGridView) findViewById(R.id.edu_f_public_gridview);
        adapter = new PictureGridAdapter(mContext, filePath);
        gridview.setAdapter(adapter);
        initGridView();
        rl_video = (RelativeLayout) findViewById(R.id.edu_f_ll_videoplayer);
        con_video = (ImageView) findViewById(R.id.edu_f_imv_video);
        con_del = (ImageView) findViewById(R.id.edu_f_imv_del);
        ll_res = (LinearLayout) findViewById(R.id.edu_f_answer_ll_res);
        imv_picture = (ImageView) findViewById(R.id.edu_act_answer_picture);
        imv_video = (ImageView) findViewById(R.id.edu_act_answer_video);
        ll_again = (LinearLayout) findViewById(R.id.edu_f_answer_ll_reply_again);
        tv_again = (TextView) findViewById(R.id.edu_f_answer_tv_again);
        tv_evaluate = (TextView) findViewById(R.id.edu_f_answer_tv_evaluate);
        popuwindow = new PicPopuwindow(PublicAnswerActivity.this);
        EventBus.getDefault().register(this);
        evaluatePop = new EvaluatePop(PublicAnswerActivity.this);
        initDatas();
        setClick();
    }

    /**
     * Decides who may compose. A user who is neither a manager nor the asker sees no bottom area.
     * For status 1, the asker gets the follow-up row through initbottom and a manager who is not
     * the asker gets the open reply box. Status 2 gives the follow-up row to both. Any other
     * status hides everything. A manager who is also the asker follows the asker path.
     */
    private void initDatas() {
        if (answerEntity == null) return;
        //初始化资源状态
        spaceResCard.initDatas(answerEntity, rawWidth);
        SpaceUtil.initText(An_title, answerEntity.getTitle());
        SpaceUtil.initText(An_desc, answerEntity.getDesc());
        SpaceUtil.initText(tv_title, answerEntity.getCreateName());
        //是否是管理员or提问者
        String createById = answerEntity.getCreateById();
        // The stored "userId" is compared with the question's creator. TextUtils.equals treats two
        // nulls as equal and one null as unequal.
        if (isManager || TextUtils.equals(createById, SharedPreferencesUtil.getString(mContext, "userId"))) {
            int status = answerEntity.getStatus();
            if (status == 1) {
                if (TextUtils.equals(createById, SharedPreferencesUtil.getString(mContext, "userId"))) {
                    initbottom();
                } else {
                    ll_domain.setVisibility(View.VISIBLE); //底部回复区域显示
                    ll_res.setVisibility(View.VISIBLE);
                    ll_again.setVisibility(View.GONE);  //再次回答提示信息隐藏
                }
            } else if (status == 2) {
                initbottom();
            } else {
                ll_domain.setVisibility(View.GONE);
                ll_again.setVisibility(View.GONE);  //再次回答提示信息隐藏
                ll_res.setVisibility(View.GONE);
            }
        } else {
            ll_domain.setVisibility(View.GONE);
            ll_again.setVisibility(View.GONE);  //再次回答提示信息隐藏
            ll_res.setVisibility(View.GONE);
        }
        //回复信息
        getDatas();
    }

    /**
     * Reloads the whole reply list. With no network it only shows a toast. A manager's request
     * adds the asker's id as userId, and a successful response replaces datas completely before
     * each item goes through SpaceUtil.dealModel.
     */
    private void getDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (answerEntity == null) return;
        String url = null;
        if (isManager) {
            url = "https://www.eduspace.example/api/" + "space/" + "pm/" + "page" +
                    "?publicId=" + answerEntity.getPublicId() + "&qaId=" + answerEntity.getId() + "&userId=" + answerEntity.getCreateById();
        } else {
            url = "https://www.eduspace.example/api/" + "space/" + "pm/" + "page" +
                    "?publicId=" + answerEntity.getPublicId() + "&qaId=" + answerEntity.getId();
        }
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)//缓存
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // A true result from checkError makes the callback stop here, leaving the
                        // current list untouched.
                        boolean fail = ConnectUtil.checkError(mContext, result, "");
                        if (fail) return;
                        List<PublicReplyEntity> temp = Convert.jsonToList(result, PublicReplyEntity[].class);
                        // The list is cleared even when parsing returns null, so an unparseable
                        // body shows an empty thread.
                        datas.clear();
                        if (temp != null) {
                            datas.addAll(temp);
                        }
                        for (PublicReplyEntity sto : datas) {
                            SpaceUtil.dealModel(sto, anAdapter);
                        }
                        anAdapter.setDatas(datas);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, et_answer);
                finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDatas();
                // The refresh indicator is closed after a fixed 1000 ms delay, independent of when
                // the request above finishes.
                refreshlayout.finishRefresh(1000);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a tap at 5000 ms is accepted and stored, a tap at 6500 ms (1500 <
                // 2000) is ignored, and a tap at 7100 ms is accepted again.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // With attachments, this only starts an upload and sendMessage runs later from an
                // event handler. Without attachments, the text is posted at once and no loading
                // dialog is shown.
                if (filePath.size() > 0) {
                    EloadingDialog.ShowDialog(mContext, true);
                    // The video panel is shown only while filePath holds one video; otherwise it
                    // holds up to nine images. The dialog shown above is closed only by sendMessage
                    // (its no-network branch or its callbacks) or on the missing-thumbnail branch.
                    if (rl_video.getVisibility() == View.VISIBLE) {
                        //视频
                        if (!TextUtils.isEmpty(picUri)) {
                            // Uploads the video file together with its generated thumbnail. The
                            // resulting ids are expected back through the VideoResEvent handler.
                            UpLoadUtil.uploadVideo(mContext, filePath.get(0), picUri);
                        } else {
                            ToastUtil.showShortToast("请稍后重试");
                            EloadingDialog.cancle();
                        }
                    } else {
                        // Uploads every image path. The ResListEvent handler is where uploaded
                        // image ids become a message.
                        FileUpLoad.uploadStringFiles(mContext, filePath);
                    }
                } else {
                    sendMessage("", "");
                }
            }
        });
        //editText 监听
        et_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The non-short-circuit | evaluates both sides, but the outcome is the same as ||:
                // send is shown while there is text or any attachment.
                if (!TextUtils.isEmpty(s) | !filePath.isEmpty()) {
                    tv_right.setClickable(true);
                    tv_right.setVisibility(View.VISIBLE);
                } else {
                    tv_right.setClickable(false);
                    tv_right.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The expand and collapse rows swap visibility with the resource card, so exactly one of
        // the two rows shows at a time.
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceResCard.setVisibility(View.VISIBLE);
                ll_shou.setVisibility(View.VISIBLE);
                ll_more.setVisibility(View.GONE);
            }
        });
        ll_shou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceResCard.setVisibility(View.GONE);
                ll_shou.setVisibility(View.GONE);
                ll_more.setVisibility(View.VISIBLE);
            }
        });
        //相册监听
        imv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any previous image/video choice is overwritten by setting flag here. The popup
                // callbacks and addData read it.
                if (PermissionUtil.requestPicturePermissions(PublicAnswerActivity.this, 555)) {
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
                // Same as the picture button, but it selects the video flow and uses its own
                // permission request code. When permission must be asked first,
                // onRequestPermissionsResult shows the popup instead.
                if (PermissionUtil.requestPicturePermissions(PublicAnswerActivity.this, 666)) {
                    flag = true;
                    popuwindow.setTop("从相册中选择");
                    popuwindow.setBottom("拍摄视频");
                    popuwindow.showAtLocation(getWindow().getDecorView());
                }
            }
        });
        // The popup's top action opens the Matisse gallery, limited to one video or to nine images
        // by flag. The chosen paths arrive in onActivityResult.
        popuwindow.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (flag) {
                    Matisse.from(PublicAnswerActivity.this)
                            .choose(MimeType.ofVideo())
                            .countable(true)
                            .maxSelectable(1)
                            .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_VIDEO);
                } else {
                    Matisse.from(PublicAnswerActivity.this)
                            .choose(MimeType.ofImage())
                            .countable(true)
                            .maxSelectable(9)
                            .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .forResult(REQUEST_CODE_CHOOSE_IMAGE);
                }
            }
        });
        // The bottom action captures new media. Each choice sits behind its own permission
        // request, and when permission is not yet granted onRequestPermissionsResult resumes the
        // same action.
        popuwindow.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (flag) {
                    if (PermissionUtil.requestVideoPermissions(PublicAnswerActivity.this, 777)) {
                        goRecorde();
                    }
                } else {
                    if (PermissionUtil.requestCameraPermissions(PublicAnswerActivity.this, 888)) {
                        startCamera();
                    }
                }
            }
        });
        //照片或视频删除监听
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {
                    String del = object.toString();
                    if (filePath.contains(del)) {
                        filePath.remove(del);
                    }
                    if (isFromCamera){
                        FileUtils.deletePic(mContext,del);
                    }
                    adapter.setDatas(filePath);
                    if (filePath.isEmpty() && TextUtils.isEmpty(et_answer.getText())) {
                        tv_right.setClickable(false);
                        tv_right.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Removes the video attachment and deletes the recorder's output when the video came from
        // onVideoEvent. The grid is not shown again here; the next image pick makes it visible
        // through addData.
        con_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendEvent != null) {
                    FileUtils.deleteDir(sendEvent.getOutPut());
                    sendEvent = null;
                }
                filePath.clear();
                rl_video.setVisibility(View.GONE);
                if (filePath.isEmpty() && TextUtils.isEmpty(et_answer.getText())) {
                    tv_right.setClickable(false);
                    tv_right.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Resets the composer and reopens the reply box from the follow-up row. This is also the
        // only place text and attachments are cleared after a successful send.
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_answer.setText("");
                filePath.clear();
                adapter.setDatas(filePath);
                rl_video.setVisibility(View.GONE);
                tv_right.setClickable(false);
                tv_right.setVisibility(View.INVISIBLE);
                ll_domain.setVisibility(View.VISIBLE);
                ll_res.setVisibility(View.VISIBLE);
                ll_again.setVisibility(View.GONE);
            }
        });
        tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluatePop.showAtLocation(getWindow().getDecorView());
            }
        });
        // The rating popup reports the chosen star count as an Integer, and any other type is
        // ignored.
        evaluatePop.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof Integer) {
                    int star = (int) object;
                    setEvaluateStar(star);
                }
            }
        });
    }

    //评价
    private void setEvaluateStar(int star) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.eduspace.example/api/" + "space/" + "qa/" + "rate";
        HttpParams params = new HttpParams();
        params.put("id", answerEntity.getId());
        params.put("rating", star);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)//缓存
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        boolean fail = ConnectUtil.checkError(mContext, result, "");
                        if (fail) return;
                        CommonResult o = Convert.fromJson(result, CommonResult.class);
                        if (o != null) {
                            if (o.getStatus() == 200) {
                                evaluatePop.dismiss();
                                ll_domain.setVisibility(View.GONE);  //再次回答提示信息隐藏
                                ll_again.setVisibility(View.GONE);
                                ll_res.setVisibility(View.GONE);
                                EventBus.getDefault().post(new RefreshAnswerEvent(0));
                            }
                        } else {
                            ToastUtil.showShortToast("评价失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    //关于资源文件及图文文件发送
    private void sendMessage(String picPath, String bachPath) {
        //编辑内容及多媒体发送
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // The loading dialog may have been opened by the send button, so it is closed before
            // returning.
            EloadingDialog.cancle();
            return;
        }
        if (answerEntity == null) return;
        String content = "";
        if (!TextUtils.isEmpty(et_answer.getText())) {
            // Only trimmed text is sent. Text made only of spaces becomes an empty msgText.
            content = et_answer.getText().toString().trim();
        }
        String idjson = "";
        if (!TextUtils.isEmpty(bachPath)&&!TextUtils.isEmpty(picPath)){
            //视频
            idjson = getResJson(bachPath,picPath);
            picPath = "";
        }
        String url = "https://www.eduspace.example/api/" + "space/" + "pm/" + "new";
        HttpParams params = new HttpParams();
        //获取问题数据
        if (isManager) {
            params.put("userIds", answerEntity.getCreateById());
            params.put("publicId", answerEntity.getPublicId());
        } else {
            params.put("publicId", answerEntity.getPublicId());
        }
        params.put("qaId", answerEntity.getId());
        params.put("type", "qa");//当前为问答模块
        params.put("createType", 1);
        params.put("msgText", content);
        params.put("msgExt", "");
        params.put("pictureIds", picPath);
        params.put("soundIds", "");
        params.put("videoIds", idjson);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)//缓存
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        boolean fail = ConnectUtil.checkError(mContext, result, "");
                        if (fail) {
                            ToastUtil.showShortToast("发布失败");
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult o = Convert.fromJson(result, CommonResult.class);
                        if (o != null) {
                            // On success the thread reloads, the bottom area switches to the
                            // follow-up row, and any recorded video directory is deleted. The
                            // typed text and filePath stay as they were until tv_again resets
                            // them.
                            if (o.getStatus() == 200) {
                                ToastUtil.showShortToast("回复成功");
                                //回复成功 刷新+清除视频缓存
                                getDatas();
                                initbottom();
                                if (sendEvent != null) {
                                    FileUtils.deleteDir(sendEvent.getOutPut());
                                    sendEvent = null;
                                }
                            }
                        } else {
                            ToastUtil.showShortToast("发布失败");
                        }
                        // Every path through onSuccess after the checkError branch ends by closing
                        // the dialog, whatever the status was.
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

    //初始化答题后数据状态
    private void initbottom() {
        ll_domain.setVisibility(View.GONE);  //再次回答提示信息隐藏
        ll_res.setVisibility(View.GONE);
        ll_again.setVisibility(View.VISIBLE);
        if (isManager) {
            tv_again.setText("继续解答");
            tv_evaluate.setVisibility(View.GONE);
        } else {
            tv_again.setText("追问");
            tv_evaluate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the attachments with fileP and uses flag to pick the video preview or the image
     * grid. Send is enabled here even when fileP is empty.
     */
    public void addData(List<String> fileP) {
        filePath.clear();
        filePath.addAll(fileP);
        if (flag) {
            gridview.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            // The preview is loaded straight from the video file. picUri is set to null first, so
            // the send button refuses the video until the worker below has written a thumbnail.
            if (!filePath.isEmpty()) {
                Glide.with(PublicAnswerActivity.this).load(filePath.get(0)).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade().centerCrop().into(new GlideDrawableImageViewTarget(con_video));
                final String videoPath = filePath.get(0);
                picUri = null;
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Kind 1 is the MediaStore mini thumbnail kind. The bitmap is saved under
                        // "/Thumbnail", and its path is assigned to picUri from the worker thread.
                        Bitmap oldBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
                        picUri = BitmapUtils.bitmap2File(oldBitmap, "/Thumbnail");
                    }
                });
            }
        } else {
            gridview.setVisibility(View.VISIBLE);
            rl_video.setVisibility(View.GONE);
            adapter.setDatas(filePath);
        }
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setClickable(true);
    }

    /**
     * Resumes whichever action waited on permission, identified by the request code passed
     * earlier. Only the first grant result is checked, and 0 is PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 555) {
            if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                flag = false;
                popuwindow.setTop("从相册中选择");
                popuwindow.setBottom("拍摄照片");
                popuwindow.showAtLocation(getWindow().getDecorView());
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布图片！");
            }
        } else if (requestCode == 666) {
            if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                flag = true;
                popuwindow.setTop("从相册中选择");
                popuwindow.setBottom("拍摄视频");
                popuwindow.showAtLocation(getWindow().getDecorView());
            } else {
                ToastUtil.showShortToast("权限被禁止，无法发布视频！");
            }
        } else if (requestCode == 777) {
            if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                goRecorde();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄视频！");
            }
        } else if (requestCode == 888) {
            if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                startCamera();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked for the camera. Instead the photo is decoded, and only if
            // that succeeds is it added, so a cancelled capture or an unreadable file adds
            // nothing. try-with-resources closes the stream even when decoding throws.
            case 1: //拍照返回
                try {
                    if (imageUri != null) {
                        imagePath = UriUtil.getPath(this, imageUri);
                        Bitmap bitmap;
                        try (InputStream is = getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(is);
                        }
                        if (bitmap != null) {
                            List<String> temp = new ArrayList<>();
                            temp.add(imagePath);
                            isFromCamera = true;
                            addData(temp);
                        }
                    }
                } catch (Exception e) {
                    imageFile = null;
                    e.printStackTrace();
                }
                break;
            case REQUEST_CODE_CHOOSE_IMAGE:
                // Gallery results count only on RESULT_OK. Both pickers clear isFromCamera, so
                // picked files are never deleted.
                if (resultCode == RESULT_OK) {
                    List<String> temp = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    addData(temp);
                }
                break;
            case REQUEST_CODE_CHOOSE_VIDEO:
                if (resultCode == RESULT_OK) {
                    List<String> temp = Matisse.obtainPathResult(data);
                    isFromCamera = false;
                    addData(temp);
                }
                break;
        }
    }

    /**
     * Starts the small-video recorder with SendSmallVideoActivity as its follow-up screen.
     * Recording is 360x480, between 1.5 s and 6 s long, at up to 20 fps and 600 kbps.
     */
    public void goRecorde() {
        //MediaRecorderConfig
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true)//全屏录制
                .smallVideoWidth(360)//录制宽度
                .smallVideoHeight(480)//录制高度
                .recordTimeMax(6 * 1000)//最长录制时间
                .recordTimeMin(1500)//最短录制时间
                .maxFrameRate(20)//最高帧率
                .videoBitrate(600 * 1000)//比特率
                .captureThumbnailsTime(1)//视频截取帧
                .build();
        MediaRecorderActivity.goSmallVideoRecorder(PublicAnswerActivity.this, SendSmallVideoActivity.class.getName(), config);
    }

    //调用系统相机
    public void startCamera() {
        //调用系统相机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //将拍照结果保存至imageUri中
        if (intentCamera.resolveActivity(getPackageManager()) != null) {
            //创建供保存原图的文件
            try {
                imageFile = FileUtils.createTmpFile(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //创建拍照存储的图片文件
            if (imageFile != null && imageFile.exists()) {
                // Below API 24 a file Uri is passed to the camera app. From API 24 on, sharing a
                // file Uri throws FileUriExposedException, so a MediaStore content Uri pointing at
                // the same file is inserted instead.
                if (Build.VERSION.SDK_INT < 24) {
                    imageUri = Uri.fromFile(imageFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intentCamera, 1);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intentCamera, 1);
                }
            } else {
                // Reached when the temp file could not be created, including when createTmpFile
                // threw.
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }

    /**
     * Undoes the registration made in initView and deletes any recording that was never sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sendEvent != null) {
            FileUtils.deleteDir(sendEvent.getOutPut());
            sendEvent = null;
        }
    }

    /**
     * Recomputes the grid layout when orientation or screen size changes without the activity
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initGridView();
    }

    /**
     * On a portrait phone the grid has 3 columns of (screen width - 50dp) / 3. For example, on a
     * 1080-pixel-wide screen where 50dp is 150 pixels, each column is 310 pixels. Otherwise
     * columns are a fixed 120dp and AUTO_FIT decides how many fit. Both adapters get the new
     * width.
     */
    private void initGridView() {
        if (mContext == null) return;
        boolean isSmall = ScreenUtil.isPortrait(mContext);
        boolean pad = ScreenUtil.isPadOnly(mContext);
        if (isSmall && !pad) {
            //小屏适配
            if (gridview != null) {
                WindowManager wm = getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 3;
                if (adapter != null) adapter.setRawWidth(rawWidth);
                gridview.setNumColumns(3);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
                if (anAdapter != null) {
                    anAdapter.setRawWidth(rawWidth);
                    anAdapter.notifyDataSetChanged();
                }
            }
        } else {
            //大屏适配
            rawWidth = DensityUtil.dip2px(mContext, 120);
            if (adapter != null) adapter.setRawWidth(rawWidth);
            if (gridview != null) {
                gridview.setNumColumns(GridView.AUTO_FIT);
                gridview.setColumnWidth(rawWidth);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }
            if (anAdapter != null) {
                anAdapter.setRawWidth(rawWidth);
                anAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a one-element JSON array holding the video id and thumbnail id, the shape sendMessage
     * places in videoIds.
     */
    private String getResJson(String bachCode, String picCode) {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("videoId", bachCode);
        object.addProperty("thumbId", picCode);
        array.add(object);
        return array.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any reply videos still playing when the screen goes to the
        // background.
        MyJzvdStd.releaseAllVideos();  //全部释放视频
    }
}
