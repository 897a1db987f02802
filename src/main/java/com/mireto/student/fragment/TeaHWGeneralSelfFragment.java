/*
 * Shows one homework inside a QuestionCommonActivity, in one of two modes picked on each load by
 * whether the activity reports a current student (getNowStudent). With a student, it fetches that
 * student's submission, shows either the saved score and note or the inputs for grading it, and
 * then fetches the submission's attachments in a second request. Without one, it fetches the
 * homework itself and splits its stored text into detail and content. In both modes attachments
 * are sorted into an image grid and a file grid, and the same lists are handed to the activity
 * through setdataSource. The loadSeq counter lets student-mode responses from an earlier load be
 * dropped.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.InstancePlayer;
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
import com.mireto.parent.entity.SDFile;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.RankModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaHWGeneralSelfFragment extends Fragment {
    private View view;
    private Context mContext;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private Button can_answer_commit, can_answer_review;
    private TextView can_answer_showscore, tv_detail;
    TextView tv_content_stu;
    private View can_answer, show_answer;
    CustomGridView  upload_file, upload_image;
    private EditText can_answer_score, can_answer_note;
    private EditText upload_file_content;
    private QuestionCommonActivity act;
    PicGridAdapter picGridAdapter_file, picGridAdapter_image;
    CustomGridView upload_file_stu, upload_image_stu, upload_file_tea, upload_image_tea;
    StuPicGridAdapter picGridAdapter_file_stu, picGridAdapter_image_stu, picGridAdapter_file_tea, picGridAdapter_image_tea;
    private TextView edu_f_hw_general_name,edu_f_hw_general_name_title;
    /**
     * Backing lists given only to the adapter constructors in initView; each later load hands the
     * adapters new lists through setDatas instead of filling these.
     */
    List<BaiduDemo> datas_image_tea=new ArrayList<>();
    List<BaiduDemo> datas_file_tea=new ArrayList<>();
    List<BaiduDemo> datas_image_stu=new ArrayList<>();
    List<BaiduDemo> datas_file_stu=new ArrayList<>();
    /**
     * Resource ids that TestConnect joins into its comma-separated rid parameter, all of img_ids
     * first and then all of file_ids.
     */
    ArrayList<String> file_ids=new ArrayList<>();
    ArrayList<String> img_ids=new ArrayList<>();
    int total_image=0;
    private int REQUEST_CODE_CHOOSE_IMAGE = 21;
    private int REQUEST_CODE_CHOOSE_FILE = 22;
    private ArrayList<PictureModel> datas_image = new ArrayList<>();
    private ArrayList<PictureModel> datas_file = new ArrayList<>();
    private ArrayList<SDFile> fileList = new ArrayList<>();
    private NormalPopuwindow pop;
    private PicPopuwindow popuwindow;
    boolean working =true;
    private ArrayList<SDFile> filePath = new ArrayList<>();
    private int rawWidth;
    RankModel rankModel;
    /**
     * Submission id read from the latest getStudentHomework reply; the review button refuses to
     * grade while it is empty.
     */
    String id;
    /**
     * Incremented once per initDatas call. The student request and getResourceImage capture it
     * when they start and discard their success response if it has changed, so a slow reply for an
     * earlier student cannot overwrite the grids of the current one. The homework-mode request
     * does not check it.
     */
    private int loadSeq;
    private TextView tv_right,tv_detail_title,tv_content;

    /**
     * The cast means this fragment only works inside a QuestionCommonActivity; any other host
     * throws ClassCastException here. Both act and mContext are needed later by initGridView and
     * every request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    /**
     * The inflated view is kept in a field and reused, so initView runs only on the first call;
     * adapters, callbacks and listeners set there survive later onCreateView calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_hw_general_self, container, false);
            initView();
        }
        return view;
    }

    /**
     * Data is reloaded on every resume, so returning from DOCActivity or another screen refetches
     * the homework and clears the grids first.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDatas();
    }

    /**
     * Showing the fragment again reloads its data; hiding it stops the shared InstancePlayer so
     * playback does not continue behind another fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        } else {
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        // The right header button exists in the shared header layout but is hidden for this
        // screen.
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("作业");
        tv_right.setText("开始答题");
        tv_right.setVisibility(View.GONE);

        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        can_answer = view.findViewById(R.id.can_answer);
        show_answer = view.findViewById(R.id.show_answer);
        can_answer_commit = view.findViewById(R.id.can_answer_commit);
        upload_file_content = view.findViewById(R.id.upload_file_content);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        tv_content=view.findViewById(R.id.edu_f_hw_general_content);
        tv_detail_title=view.findViewById(R.id.edu_f_ll_hw_detail_title);
        tv_detail = view.findViewById(R.id.edu_f_ll_hw_detail);
        edu_f_hw_general_name = view.findViewById(R.id.edu_f_hw_general_name);
        edu_f_hw_general_name_title = view.findViewById(R.id.edu_f_hw_general_name_title);

        can_answer_showscore = view.findViewById(R.id.can_answer_showscore);
        can_answer_score = view.findViewById(R.id.can_answer_score);
        can_answer_note = view.findViewById(R.id.can_answer_note);
        can_answer_review = view.findViewById(R.id.can_answer_review);

        upload_file_tea=view.findViewById(R.id.upload_file);
        upload_image_tea=view.findViewById(R.id.upload_image);

        // Both teacher-side adapters are built with the activity as context; they must exist
        // before initGridView, setCallBack and any load, since all of them dereference these
        // adapters.
        picGridAdapter_file_tea=new StuPicGridAdapter(act,datas_file_tea);
        picGridAdapter_image_tea=new StuPicGridAdapter(act,datas_image_tea);

        upload_file_tea.setAdapter(picGridAdapter_file_tea);
        upload_image_tea.setAdapter(picGridAdapter_image_tea);

        // Each grid and its adapter get the same item width so adapter items match the column
        // width.
        initGridView(upload_file_tea,picGridAdapter_file_tea);
        initGridView(upload_image_tea,picGridAdapter_image_tea);

        setCallBack();

        pop = new NormalPopuwindow(act);

        setClick();
    }

    /**
     * Each adapter reports a tapped item's position as an Object, which is cast back to int. An
     * image tap stores the position in the activity and switches to fragment 8; a file tap opens
     * DOCActivity for that item's document id and file name, always with type "ppt".
     */
    private void setCallBack() {
        picGridAdapter_image_tea.setCallback(new TextCallBackListener() {
                @Override
                public void onSuccess(Object contents) {
                    int position=(int)contents;
                    act.setImagePosition(position);
                    act.switchFragment(8);
                }
            });

        picGridAdapter_file_tea.setCallback(new TextCallBackListener() {
                @Override
                public void onSuccess(Object contents) {
                    int position=(int)contents;
                    BaiduDemo baiduDemo=picGridAdapter_file_tea.getDataPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("documentId", baiduDemo.getBosDocId());
                    intent.putExtra("title", baiduDemo.getFileName());
                    intent.putExtra("type", "ppt"
                    );
                    mContext.startActivity(intent);

                }
            });
    }

    /**
     * Chooses the column layout. On a phone in portrait there are three columns whose width is the
     * screen width minus dip2px(50), divided by 3; for example a 1080 px screen where dip2px gives
     * 150 yields (1080 - 150) / 3 = 310 px. Landscape or tablet uses a fixed dip2px(120) width
     * with as many columns as fit.
     */
    private void initGridView(CustomGridView gridview, StuPicGridAdapter adapter) {

        // Without a context or activity there is no way to measure the screen, so the grid keeps
        // its layout defaults.
        if (mContext == null | act==null) {
            return;
        }

        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {//手机竖屏状态 3列

            if (gridview != null) {

                WindowManager manager = act.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels; //获取屏幕的宽度

                int raw_width = (width - DensityUtil.dip2px(mContext, 50)) / 3;
                if (adapter != null) {
                    adapter.setRawWidth(raw_width);
                }

                gridview.setNumColumns(3);
                gridview.setColumnWidth(raw_width);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                // STRETCH_SPACING leaves every column at raw_width and puts leftover width into
                // the gaps between columns.
                gridview.setStretchMode(GridView.STRETCH_SPACING);

            }

        } else {//横屏或平板 自适应列数

            int raw_width = DensityUtil.dip2px(mContext, 120);

            if (adapter != null) {
                adapter.setRawWidth(raw_width);
            }


            if (gridview != null) {
                gridview.setNumColumns(GridView.AUTO_FIT);
                gridview.setColumnWidth(raw_width);
                gridview.setHorizontalSpacing(DensityUtil.dip2px(mContext, 10));
                gridview.setStretchMode(GridView.STRETCH_SPACING);
            }

        }
    }

    /**
     * Reloads the screen for the current mode. It first empties both grids and the activity's data
     * source so attachments from a previous student are not left showing while the request runs,
     * then starts a new load sequence and clears the submission id.
     */
    private void initDatas() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败，请重试");
            return;
        }
        // One empty list is shared by both adapters and both activity arguments; it is only used
        // to clear them.
        ArrayList<BaiduDemo> baiduDemoList=new ArrayList<>();
        picGridAdapter_file_tea.setDatas(baiduDemoList,1);
        picGridAdapter_image_tea.setDatas(baiduDemoList,2);
        act.setdataSource(baiduDemoList,baiduDemoList);
        final int seq = ++loadSeq;
        id = null;

        // The selected student decides the mode: non-null means grading that student's submission,
        // null means viewing the homework itself.
        rankModel = act.getNowStudent();
        if (rankModel !=null) {
            tv_detail.setVisibility(View.GONE);
            tv_detail_title.setVisibility(View.GONE);
            // Status 3 shows the read-only score text and hides the grading inputs; any other
            // status shows the score and note inputs and the review button.
            if (rankModel.getStatus() == 3) {
                can_answer_showscore.setVisibility(View.VISIBLE);
                can_answer_score.setVisibility(View.GONE);
                can_answer_review.setVisibility(View.GONE);
                can_answer_note.setVisibility(View.GONE);
            } else {
                can_answer_showscore.setVisibility(View.GONE);
                can_answer_score.setVisibility(View.VISIBLE);
                can_answer_review.setVisibility(View.VISIBLE);
                can_answer_note.setVisibility(View.VISIBLE);
                // A new listener is set on each load and replaces the previous one, and it reads
                // id when clicked, so it always uses the submission of the latest successful load.
                can_answer_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String note = can_answer_note.getText().toString();
                        String score = can_answer_score.getText().toString();
                        // id is still empty while the submission request is pending or after it
                        // failed, so grading is refused until a reply has arrived.
                        if (TextUtils.isEmpty(id)) {
                            ToastUtil.showShortToast("请求出错，请稍后重试");
                            return;
                        }
                        try {
                            // The typed text must parse as a number between 0 and 100 inclusive.
                            // "85.5" passes and is sent exactly as typed, "120" shows the range
                            // toast, and "abc" or an empty field throws NumberFormatException and
                            // shows the invalid-number toast.
                            double tscore = Double.parseDouble(score);
                            if (tscore >= 0 && tscore <= 100) {
                                Revieew(score, note);
                            } else {
                                ToastUtil.showShortToast("请注意分数范围[0-100]");
                            }

                        } catch (Exception e) {
                            ToastUtil.showShortToast("请确认分数为合法数字");

                        }
                    }
                });
            }

            edu_f_hw_general_name.setText("" + rankModel.getUser().getName());
            edu_f_hw_general_name_title.setText("作业批改");
        } else {
            tv_detail.setVisibility(View.VISIBLE);
            tv_detail_title.setVisibility(View.VISIBLE);
            can_answer_showscore.setVisibility(View.GONE);
            can_answer_score.setVisibility(View.GONE);
            can_answer_review.setVisibility(View.GONE);
            can_answer_note.setVisibility(View.GONE);
            edu_f_hw_general_name.setText( "");
            edu_f_hw_general_name_title.setText( "作业详情");
        }

        String hid = act.getHid();
        // Student mode asks for this student's submission of the homework, using the homework id
        // from the activity and the student's user id.
        if(rankModel!=null){
            //from stu
            String url="https://www.edu-service.example/api/homework/getStudentHomework?hid="+hid+"&sid="+rankModel.getUser().getId();
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A newer initDatas call has started since this request was sent, so this
                    // reply belongs to a student no longer shown.
                    if (seq != loadSeq) {
                        return;
                    }
                    final String json = response.body();
                    try {
                        JSONObject data =new JSONObject(json);
                        String content_stu=data.optString("content");
                        String detail_stu=data.optString("detail");
                        // Kept in a field because Revieew sends it as shId. It is cleared at the
                        // start of each load and set only when this response succeeds.
                        id=data.optString("id");
                        // Missing or empty text is replaced by fixed default strings, so the two
                        // text views are never left blank.
                        content_stu=TextUtils.isEmpty(content_stu)?"作业详情见附件":content_stu;
                        detail_stu=TextUtils.isEmpty(detail_stu)?"请同学们认真做作业，按时完成":detail_stu;

                        tv_detail.setText(detail_stu);
                        tv_content.setText(content_stu);

                        if(rankModel!=null) {
                            if (rankModel.getStatus() == 3) {
                                // The saved score and note come from the same submission reply, so
                                // the read-only text is filled only for status 3, where it is
                                // visible.
                                double pints = data.optDouble("totalPoints");
                                String note = data.optString("note");
                                can_answer_showscore.setText("批阅分数：" + pints+"\n批阅备注："+note);
                            }
                        }
                        // Attachments of the submission arrive only as a resource id, fetched by a
                        // second request under the same sequence number; without one the grids are
                        // emptied again.
                        String rid=data.optString("resourceId");
                        if(!TextUtils.isEmpty(rid)){
                            getResourceImage(rid);
                        }else{
                            ArrayList<BaiduDemo> baiduDemoList=new ArrayList<>();
                            picGridAdapter_file_tea.setDatas(baiduDemoList,1);
                            picGridAdapter_image_tea.setDatas(baiduDemoList,2);
                            act.setdataSource(baiduDemoList,baiduDemoList);
                        }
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
        }else{
            // Homework mode builds new lists for each reply, so attachments from one reply are
            // never appended to another's.
            ArrayList<BaiduDemo> datas_image=new ArrayList<>();
            ArrayList<BaiduDemo> datas_file=new ArrayList<>();
            String url="https://www.edu-service.example/api/homework/get?id="+hid;
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    final String json = response.body();
                    try {
                        JSONObject data =new JSONObject(json);

                        String detail="";
                        String content="";

                        String homework = data.optString("content");

                        // content 字段以 "zq_zq" 分隔要求与详情两部分
                        if(!TextUtils.isEmpty(homework)){
                           // The content field holds the requirement text and the detail text
                           // joined by "zq_zq". For example, "Finish page 3zq_zqSee attachment"
                           // gives detail "Finish page 3" and content "See attachment". Trailing
                           // empty pieces are kept, so "Azq_zq" gives detail "A" and an empty
                           // content. Pieces after the second are ignored.
                           String[] zq_zqs=homework.split("zq_zq", -1);
                            if(zq_zqs!=null&&zq_zqs.length>=2){
                                detail=zq_zqs[0];
                                content=zq_zqs[1];
                            }
                        }
                        // Content without the marker leaves both parts empty, so both default
                        // strings are shown.
                        detail=TextUtils.isEmpty(detail)?"请同学们认真做作业，按时完成":detail;
                        content=TextUtils.isEmpty(content)?"作业详情见附件":content;
                        Log.e("TAG", "onSuccess: "+detail+"---"+content );

                        tv_detail.setText(detail);
                        tv_content.setText(content);

                        // A missing or empty resources array leaves the grids empty as set at the
                        // start of initDatas.
                        JSONArray homeworkResources=data.optJSONArray("homeworkResources");

                        if(homeworkResources!=null) {
                            if (homeworkResources.length() == 0) {

                            } else {
                                for (int i = 0; i < homeworkResources.length(); i++) {
                                    JSONObject item = homeworkResources.optJSONObject(i);
                                    if (item != null) {
                                        // Here each array item wraps its resource under a
                                        // "resource" key, unlike the reply read by
                                        // getResourceImage, whose items are the resources
                                        // themselves.
                                        JSONObject resourceObject = item.optJSONObject("resource");
                                        if (resourceObject != null) {
                                            String type = resourceObject.optString("type");
                                            String fileName = resourceObject.optString("fileName");
                                            String ext = resourceObject.optString("ext");
                                            String videoId = resourceObject.optString("videoId");
                                            String docId = resourceObject.optString("bosDocId");
                                            BaiduDemo baiduDemo = new BaiduDemo(type,fileName,ext,videoId,docId);
                                            // Only the type "AliImage" counts as an image; every
                                            // other type, including an empty one, goes to the file
                                            // grid. The type is then rewritten to "image" or
                                            // "file".
                                            if ("AliImage".equals(type)) {
                                                baiduDemo.setType("image");
                                                datas_image.add(baiduDemo);
                                            } else {
                                                baiduDemo.setType("file");
                                                datas_file.add(baiduDemo);
                                            }
                                        }
                                    }
                                }
                                // Grids and the activity are updated once, after the whole array
                                // has been sorted.
                                picGridAdapter_file_tea.setDatas(datas_file,1);
                                picGridAdapter_image_tea.setDatas(datas_image,2);
                                act.setdataSource(datas_file,datas_image);
                            }
                        }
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
     * Sends the grade for the current submission id. The note is URL-encoded as UTF-8, so "good
     * job" is sent as "good+job"; the score goes in as typed. A reply with status 0 shows a
     * success toast and switches to fragment 9; any other status, or a body that is not a JSON
     * object, falls through to the error toast.
     */
    private void Revieew(String score,String note) {
        String encodedNote;
        try {
            encodedNote = URLEncoder.encode(note, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it falls back to the raw note.
            encodedNote = note;
        }
        String url="https://www.edu-service.example/api/homework/review?shId="+id+"&note="+encodedNote+"&point="+score;

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
            final String json = response.body();
            try {
                JSONObject data = new JSONObject(json);

                int status=data.optInt("status");

                if(status==0){
                    ToastUtil.showShortToast("批阅成功");
                    act.switchFragment(9);
                    return;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtil.showShortToast("请求出错，请稍后重试");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求出错，请稍后重试");
            }
        });

    }

    /**
     * Fetches the details of a submission's attachments by resource id for the signed-in user,
     * whose id is read from shared preferences. It reuses the current loadSeq without incrementing
     * it, so it counts as part of the load that triggered it and is dropped if another load
     * starts.
     */
    private void getResourceImage(String id_s) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-service.example/resource/resourceController/getResourcesDetailInfo?ids="+id_s
                + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");

        final int seq = loadSeq;
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                if (seq != loadSeq) {
                    return;
                }
                final String json = response.body();
                ArrayList<BaiduDemo> datas_image=new ArrayList<>();
                ArrayList<BaiduDemo> datas_file=new ArrayList<>();

                try {
                    // The reply is expected to be a top-level JSON array; any other body throws
                    // JSONException and shows the error toast, leaving the grids empty.
                    JSONArray homeworkResources = new JSONArray(json);
                    for (int i = 0; i < homeworkResources.length(); i++) {
                        JSONObject resourceObject = homeworkResources.optJSONObject(i);

                        if(resourceObject!=null){
                            String type = resourceObject.optString("type");
                            String fileName = resourceObject.optString("fileName");
                            String ext = resourceObject.optString("ext");
                            String videoId = resourceObject.optString("videoId");
                            String docId = resourceObject.optString("bosDocId");
                            BaiduDemo baiduDemo = new BaiduDemo(type,fileName,ext,videoId,docId);
                            if ("AliImage".equals(type)) {
                                baiduDemo.setType("image");
                                datas_image.add(baiduDemo);
                            } else {
                                baiduDemo.setType("file");
                                datas_file.add(baiduDemo);
                            }
                        }


                    }
                    // Both grids and the activity's data source are replaced together with the
                    // same lists, so a later image tap handled by fragment 8 uses the same
                    // positions the grid showed.
                    picGridAdapter_file_tea.setDatas(datas_file,1);
                    picGridAdapter_image_tea.setDatas(datas_image,2);


                    act.setdataSource(datas_file,datas_image);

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

    private void setClick() {
        // Back returns to fragment 9, the same target a successful review switches to.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(9);
            }
        });

        can_answer_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Submits homework for the signed-in user. It requires at least one entry in fileList or
     * img_ids, joins the resource ids into rid, and posts the homework id, user id, trimmed text
     * and rid. On a reply that ConnectUtil.checkError accepts, it shows a success toast and
     * finishes the hosting activity; on a rejected reply it stops without a toast of its own here.
     */
    private void TestConnect() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败，请重新上传");
            return;
        }
        String content = upload_file_content.getText().toString().trim();

        if(fileList.size()==0&&img_ids.size()==0){
            ToastUtil.showShortToast("题目不允许为空");
            return;
        }

        JSONArray jsonArray=new JSONArray();

        for(String temp:img_ids){
            jsonArray.put(temp);
        }

        for(String temp:file_ids){
            jsonArray.put(temp);
        }
        // Joins the ids with commas and no trailing comma; for example img_ids ["a"] and file_ids
        // ["b","c"] give "a,b,c", and no ids give an empty string.
        String rids="";
        for(int i=0;i<jsonArray.length();i++){
            String temp= jsonArray.optString(i);
            rids=rids+temp;
            if(i!=jsonArray.length()-1){
                rids=rids+",";
            }

        }
        HttpParams params = new HttpParams();
        params.put("hid", act.getHid());
        params.put("uid", SharedPreferencesUtil.getString(mContext,"userId"));
        params.put("content",content);
        params.put("rid",rids );
        OkGo.<String>post("https://www.edu-service.example/api/homework/commitHomework")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        final String json = response.body();
                        // checkError returns true when the reply should be treated as a failure,
                        // and the method then stops before the success toast.
                        boolean isError=ConnectUtil.checkError( mContext,json,"请求失败");
                        if(isError){
                            return;
                        }
                        Convert.fromJson(json, StudentAnswerInfo.class);
                        ToastUtil.showShortToast("提交作业成功");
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
