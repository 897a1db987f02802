/*
 * Drives a four-step cascading picker (subject, grade, publisher, textbook) and saves the chosen
 * textbook as the user's default. initView builds four DropDownView popups and starts initDatas
 * with flag 1. Each choice in a popup resets and disables the later steps, records its id in the
 * shared SelectModel, advances flag and calls initDatas again, whose query carries every id chosen
 * so far. Responses fill the list for the current step only. Once a textbook is chosen, the add
 * button sends it through setConfig, which on a 200 status stores it in SharedPreferences, posts a
 * MaterialEvent and closes the host activity.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.BookModel;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @功能： 科目、年级、出版社、教材联动选择
 */
public class AddCollectFragment extends Fragment{

    private Context mContext;
    private View view;
    /**
     * Host activity, cast in onAttach; popups are built against it, and it is finished by the back
     * button or after a successful save.
     */
    private MeCommonActivity act;

    private TextView tv_subject,tv_grade,tv_publish,
                    tv_material,btnAdd;
    /**
     * One popup per step; all four are built with the subjects list and each receives its own list
     * through setDatas when that step's response arrives.
     */
    private DropDownView subPop,graPop,pubPop,matPop;
    /**
     * Option lists for the four steps, each cleared and refilled from the response for its step.
     */
    private List<CheckEntity> subjects = new ArrayList<CheckEntity>();
    private List<CheckEntity> grades = new ArrayList<CheckEntity>();
    private List<CheckEntity> publishes = new ArrayList<CheckEntity>();
    private List<CheckEntity> materials = new ArrayList<CheckEntity>();
    /**
     * Holds the ids chosen at each step; its fields start null, so the first choice at any step
     * never matches the equal-id checks in the callbacks.
     */
    private SelectModel model = new SelectModel();
    /**
     * Current step of the cascade: 1 subject, 2 grade, 3 publisher, 4 textbook. It selects both
     * the query built in initDatas and which list a response fills.
     */
    private int flag = 1;
    private LinearLayout ll_headview;
    private ImageView imv_back;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException if the host activity is not a MeCommonActivity.
        act = (MeCommonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView and the first request
        // run once per fragment instance and the shown selections survive the view being requested
        // again.
        if(view == null) {
            view = inflater.inflate(R.layout.tea_f_add_collect, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_change_book_head);
        ((TextView)ll_headview.findViewById(R.id.edu_v_headview_title)).setText("收藏教材");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        //设置布局
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        //主题色
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        // Index 0 is colorPrimary from the requested attribute array, with green as the fallback
        // when the theme lacks it; the TypedArray is recycled right after because it is a pooled
        // resource.
        int color = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        tv_subject = (TextView) view.findViewById(R.id.edu_f_add_collect_subject);
        subPop = new DropDownView(act, subjects, color);
        tv_grade = (TextView) view.findViewById(R.id.edu_f_add_collect_grade);
        graPop = new DropDownView(act, subjects, color);
        tv_publish = (TextView) view.findViewById(R.id.edu_f_add_collect_publish);
        pubPop = new DropDownView(act, subjects, color);
        tv_material = (TextView) view.findViewById(R.id.edu_f_add_collect_material);
        matPop = new DropDownView(act, subjects, color);
        btnAdd = (TextView) view.findViewById(R.id.edu_f_add_collect_btn);
        setClick();
        // setOnClickListener marks a view clickable, so the later steps and the add button are
        // made unclickable only after setClick has run; the reverse order would leave them
        // enabled.
        tv_grade.setClickable(false);
        tv_publish.setClickable(false);
        tv_material.setClickable(false);
        btnAdd.setClickable(false);
        // flag is still 1 here, so this first request loads the subject list.
        initDatas();
    }
    private void initDatas() {
        // When offline only a toast is shown; there is no retry, and the current step's list keeps
        // its previous contents.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "";
        // Each step's query carries every id chosen before it. For example, after picking subject
        // 7 and grade 3, flag 3 requests publishers with subjectIds=7&gradeIds=3.
        if(flag == 1 ) {
            url = "https://www.learning-portal.example/api/tag/getBooks?type=科目";
        } else if(flag == 2 ){
            url = "https://www.learning-portal.example/api/tag/getBooks?type=年级&subjectIds="+ model.getSujectId();
        } else if(flag == 3 ){
            url = "https://www.learning-portal.example/api/tag/getBooks?type=出版社&subjectIds="+ model.getSujectId() +"&gradeIds="+model.getGradeId();
        }  else if(flag == 4 ){
            url = "https://www.learning-portal.example/api/tag/getBooks?type=教材&subjectIds="+ model.getSujectId() +"&gradeIds="+model.getGradeId()
                +"&publisherIds=" + model.getPublishId();
        }
        // Captured so the callback can tell which step this response answers, since flag may have
        // moved on while the request was in flight.
        final int reqFlag = flag;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // When checkError reports a problem with the body, no list is touched.
                        boolean b = ConnectUtil.checkError(mContext, body, "请求失败");
                        if(b) {
                            return;
                        }
                        if(!TextUtils.isEmpty(body)) {
                            // The list filled is the one for the step the request was sent
                            // for. A response whose step is no longer current is dropped.
                            if(reqFlag != flag) {
                                return;
                            }
                            List<BookContent> mDatas = Convert.jsonToList(body, BookContent[].class);
                            // Each branch rebuilds its step's list from the id and name of every
                            // item and hands it to that step's popup.
                            if(flag == 1 ){
                                subjects.clear();
                                for(BookContent bookModel : mDatas) {
                                    subjects.add(new CheckEntity(bookModel.getId(),bookModel.getName()));
                                }
                                subPop.setDatas(subjects);
                            } else if(flag == 2 ){
                                grades.clear();
                                for(BookContent bookModel : mDatas) {
                                    grades.add(new CheckEntity(bookModel.getId(),bookModel.getName()));
                                }
                                graPop.setDatas(grades);
                            } else if(flag == 3 ){
                                publishes.clear();
                                for(BookContent bookModel : mDatas) {
                                    publishes.add(new CheckEntity(bookModel.getId(),bookModel.getName()));
                                }
                                pubPop.setDatas(publishes);
                            } else if(flag == 4 ) {
                                materials.clear();
                                for (BookContent bookModel : mDatas) {
                                    materials.add(new CheckEntity(bookModel.getId(), bookModel.getName()));
                                }
                                matPop.setDatas(materials);
                            }
                        }

                    }
                });
    }

    private void setClick() {
        //返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        tv_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subPop.showAsDropDown(v);
                subPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Picking the same subject again keeps all later choices and sends no
                        // request.
                        if(TextUtils.equals(model.getSujectId(),entity.getId())) {
                            return;
                        }
                        // A new subject invalidates everything below it. Grade is cleared and
                        // enabled, publisher and textbook are cleared and disabled, and the add
                        // button is disabled until a textbook is picked again.
                        tv_grade.setText(""); model.setGradeId("");
                        tv_grade.setClickable(true);
                        tv_grade.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
                        // Padding is set again after setBackground because a new background
                        // drawable can replace the view's padding.
                        tv_grade.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_publish.setText(""); model.setPublishId("");
                        tv_publish.setClickable(false);
                        tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
                        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_material.setText(""); model.setMaterialId(""); model.setMaterialName("");
                        tv_material.setClickable(false);
                        tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        btnAdd.setClickable(false);
                        tv_subject.setText(entity.getName());
                        model.setSujectId(entity.getId());
                        // Advancing flag before initDatas makes the request fetch grades and makes
                        // any subject response still pending be dropped.
                        flag = 2;
                        initDatas();
                    }
                });
            }
        });
        tv_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graPop.showAsDropDown(v);
                graPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Re-picking the current grade keeps publisher and textbook as they are.
                        if(TextUtils.equals(model.getGradeId(),entity.getId())) {
                            return;
                        }
                        // A new grade clears the publisher and enables it, and clears and disables
                        // the textbook.
                        tv_publish.setText(""); model.setPublishId("");
                        tv_publish.setClickable(true);
                        tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
                        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_material.setText(""); model.setMaterialId(""); model.setMaterialName("");
                        tv_material.setClickable(false);
                        tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        btnAdd.setClickable(false);
                        // A field holding a chosen value also gets 15dp of right padding, unlike
                        // the cleared fields, which get left padding only.
                        tv_grade.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);
                        tv_grade.setText(entity.getName());
                        model.setGradeId(entity.getId());
                        flag = 3;
                        initDatas();
                    }
                });
            }
        });
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pubPop.showAsDropDown(v);
                pubPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Re-picking the current publisher keeps the textbook choice.
                        if(TextUtils.equals(model.getPublishId(),entity.getId())) {
                            return;
                        }
                        // A new publisher clears the textbook and enables it, so the textbook list
                        // fetched with flag 4 can be opened.
                        tv_material.setText(""); model.setMaterialId(""); model.setMaterialName("");
                        tv_material.setClickable(true);
                        tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        btnAdd.setClickable(false);
                        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);
                        tv_publish.setText(entity.getName());
                        model.setPublishId(entity.getId());
                        flag = 4;
                        initDatas();
                    }
                });
            }
        });
        tv_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matPop.showAsDropDown(v);
                matPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Entries without a name are ignored, leaving the textbook and the add
                        // button as they were.
                        if(TextUtils.isEmpty(entity.getName())) return;
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);
                        tv_material.setText(entity.getName());
                        model.setMaterialId(entity.getId());
                        model.setMaterialName(entity.getName());
                        btnAdd.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_submit_selector));
                        // This is the only path that enables the add button; any change at an
                        // earlier step disables it again.
                        btnAdd.setClickable(true);
                    }
                });
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click with no textbook, since materialId starts null and is
                // emptied by any change upstream.
                if(TextUtils.isEmpty(model.getMaterialId())) {
                    return;
                }
                BookModel book = new BookModel(model.getMaterialId(), model.getMaterialName());
                // HTML escaping is off, so characters such as < > & = in the name are written
                // literally in the JSON value.
                Gson gs = new GsonBuilder().disableHtmlEscaping().create();
                String objStr = gs.toJson(book);
                // The JSON string becomes the config value sent by setConfig.
                setConfig(objStr);
            }
        });
    }

    //所有数据的实体
    class SelectModel implements Serializable {
        private static final long serialVersionUID = -591437491544195156L;
        private String sujectId;//科目id
        private String gradeId; //年级id
        private String publishId; //出版社
        private String materialId; //教材
        private String materialName; //教材名称

        public String getSujectId() {
            return sujectId;
        }

        public void setSujectId(String sujectId) {
            this.sujectId = sujectId;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getPublishId() {
            return publishId;
        }

        public void setPublishId(String publishId) {
            this.publishId = publishId;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getMaterialName() {
            return materialName;
        }

        public void setMaterialName(String materialName) {
            this.materialName = materialName;
        }

    }

    /**
     * 个人配置修改
     */
    private void setConfig(String json) {
        // When offline only a toast is shown and the screen stays open with the current choice.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.learning-portal.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        // The textbook is stored as the DefaultBook personal config entry, whose value is the
        // BookModel JSON built by the add button.
        params.put("enName", "DefaultBook");
        params.put("value", json);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean b = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (b) {
                            return;
                        }
                        CommonResult result = Convert.fromJson(body, CommonResult.class);
                        // Any other status, or a body that does not parse to a CommonResult,
                        // leaves the screen open with no message.
                        if (result != null && result.getStatus() == 200) {
                            ToastUtil.showShortToast("配置成功");
                            // The id and name saved here and posted in the event are read from
                            // model when the response arrives.
                            SharedPreferencesUtil.putString(mContext,"DefaultMaterial",model.getMaterialId());
                            SharedPreferencesUtil.putString(mContext,"DefaultMaterialName",model.getMaterialName());//教材名称
                            //通知教材已变更
                            EventBus.getDefault().post(new MaterialEvent(model.getMaterialId(), model.getMaterialName()));
                            // Finishing comes last, after the preferences are written and the
                            // event is posted.
                            act.finish();
                        }
                    }
                });
    }

}
