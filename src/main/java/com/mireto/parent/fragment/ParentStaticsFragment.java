/*
 * Shows a parent one child's study statistics: homework and exam counts over a chosen date range,
 * and average voice scores for paragraphs and sentences over a chosen period. On first view
 * creation, initView binds the widgets, initDefault fills the choice lists and zero scores, and
 * initDatas checks the network and fetches the parent's children. The default child's id, saved in
 * shared preferences under "ChildId", then drives getData and getDataByType. The fields startDate,
 * dataFst and dataScd are rewritten by the popup callbacks and the pull-to-refresh handler, which
 * both re-request data, while tapping the top area or a rank row opens another activity.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.entity.DefaultChild;
import com.mireto.parent.entity.StudentCountModel;
import com.mireto.student.activity.StuWrongGernalActivity;
import com.mireto.student.activity.WrongCommonActivity;
import com.mireto.student.entity.VoiceTestModel;
import com.mireto.student.entity.VoiceTestScore;
import com.mireto.student.entity.VoiceTestStats;
import com.mireto.teacher.adapter.MiniSingleAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownPop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ParentStaticsFragment extends Fragment {

    /**
     * Inflated once and kept, so a later onCreateView returns the same layout and initView with
     * its listeners and requests does not run again.
     */
    private View            view;
    private Context         mContext;
    private ParentMainActivity act;
    private List<CheckEntity> dropData  = new ArrayList<>();    // 下拉框数据
    /**
     * Shared by pop1 and pop2, so both period popups show the same check flags; initCheckData
     * clears them before either popup opens.
     */
    private List<CheckEntity> checkData = new ArrayList<>();    // 次数类型数据
    private List<CheckEntity> dataFst   = new ArrayList<>();    // 段落的显示数据
    private List<CheckEntity> dataScd   = new ArrayList<>();    // 句子的显示数据
    private MiniSingleAdapter   adapter, adapter2;               //段落，句子的显示数据
    private DropDownPop         pop, pop1, pop2;
    private TextView            tv_hwCount, tv_examCount, tv_drop, tv_drop1, tv_drop2;
    private LinearLayout        ll_phone, ll_read, ll_word, ll_headview, ll_top, ll_drop, imv_drop1, imv_drop2;
    private RecyclerView        rv_sence, rv_para;
    private SmartRefreshLayout  refresh;
    /**
     * Start of the count range, sent by getData and passed to StuWrongGernalActivity; set by
     * initView, the range popup and the refresh handler.
     */
    private String              startDate;  //开始时间


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to be a ParentMainActivity, otherwise it throws
        // ClassCastException; act is only used to build the popups.
        act = (ParentMainActivity) getActivity();
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so a recreated view reuses the cached layout instead of inflating and wiring it
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_xue_qing, container, false);
            initView();
        }
        return view;
    }

   
    //绑定控件
    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_myclass_head);
        TextView title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        title.setText("学情");
        ((ImageView)ll_headview.findViewById(R.id.edu_f_exam_filter)).setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_hwCount = (TextView) view.findViewById(R.id.edu_f_statis_hw_count);
        tv_examCount = (TextView) view.findViewById(R.id.edu_f_statis_exam_count);
        ll_top = (LinearLayout) view.findViewById(R.id.edu_f_stu_xq_top);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);

        ll_drop = view.findViewById(R.id.edu_f_statis_ll_drop1);
        tv_drop = view.findViewById(R.id.edu_f_statis_tv_drop1);

        tv_hwCount = (TextView) view.findViewById(R.id.edu_f_statis_hw_count);
        tv_examCount = (TextView) view.findViewById(R.id.edu_f_statis_exam_count);

        //获取样式中当前主题的颜色
        TypedArray a = mContext.obtainStyledAttributes(new int[] { R.attr.colorPrimary, R.attr.appbglight });
        // Index 0 is colorPrimary; when the theme lacks it, the primaryColor resource is used, and
        // the array is recycled right after reading.
        int pressColor = a.getColor(0, ContextCompat.getColor(mContext, R.color.primaryColor));
        a.recycle();

        pop = new DropDownPop(act, dropData);
        pop.setPressColor(pressColor); // 选中之后文字的颜色
        // Same offset as the first range choice and the refresh handler, so the initial data
        // matches the preset 最近一周 label.
        startDate = CalendarUtil.getOldDate(-7);

        ll_top = (LinearLayout) view.findViewById(R.id.edu_f_stu_xq_top);
        rv_para = view.findViewById(R.id.edu_f_para_recyclerview);
        rv_para.setHasFixedSize(true);
        // With nested scrolling off, these horizontal lists do not take part in their parent's
        // nested scrolling.
        rv_para.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_para.setLayoutManager(layoutManager);
        adapter = new MiniSingleAdapter(mContext, dataFst);
        adapter.setInit(true);
        rv_para.setAdapter(adapter);
        rv_sence = view.findViewById(R.id.edu_f_sentence_recyclerview);
        rv_sence.setHasFixedSize(true);
        rv_sence.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_sence.setLayoutManager(layoutManager2);
        adapter2 = new MiniSingleAdapter(mContext, dataScd);
        adapter2.setInit(true);
        rv_sence.setAdapter(adapter2);

        imv_drop1 = view.findViewById(R.id.edu_f_xueqing_imv_drop1);
        imv_drop2 = view.findViewById(R.id.edu_f_xueqing_imv_drop2);
        tv_drop1 = view.findViewById(R.id.edu_f_xueqing_drop1);
        tv_drop2 = view.findViewById(R.id.edu_f_xueqing_drop2);

        ll_word = view.findViewById(R.id.edu_f_ll_word_rank); // 词语跳转
        ll_phone = view.findViewById(R.id.edu_f_ll_phone_rank);
        ll_read = view.findViewById(R.id.edu_f_ll_read_rank);

        // Order matters: initDefault calls setDatas on adapter and adapter2 created above, and it
        // builds pop1 and pop2, which setClick then gives callbacks.
        initDefault();
        initDatas();
        setClick();

    }

    /**
     * 获取数据
     */
    private void initDatas() {
        // 检查网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // With no network nothing is requested, so the counts and the zero scores from
            // initDefault stay on screen until a later refresh.
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        getChildId();
    }


    /**
     * 获取默认孩子Id
     */
    private void getChildId() {
        HttpParams params = new HttpParams();
        // The parent's own id from preferences selects whose children are returned.
        params.put("id", SharedPreferencesUtil.getString(mContext, "userId"));
        PostRequest<String> postRequest = OkGo.<String> post("https://www.eduplatform.example/api/user/getAllChildrenOfParent").params(params)
                .cacheKey("ChildHWFragment_defaultChild_" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);

        postRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                // When checkError returns true, the callback stops and the stored child id and
                // statistics are left as they were.
                boolean isTrue = ConnectUtil.checkError(mContext, data, "");
                if (isTrue)
                    return;
                // Each child flagged default writes its id to "ChildId" and then calls getData, so
                // the statistics requests read the id just stored; with no default child, nothing
                // loads.
                List<DefaultChild> childs = Convert.jsonToList(data, DefaultChild[].class);
                if (!childs.isEmpty()) {
                    for (DefaultChild child : childs) {
                        // 判断是否为默认孩子
                        if (child.isIfDefault()) {
                            String id = child.getId();
                            SharedPreferencesUtil.putString(mContext, "ChildId",id);
                            getData();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
            }
        });
    }

    /**
     * 最近次数请求
     */
    private void getData() {
        // The query is built by string concatenation from the stored child id, startDate and the
        // current date, so changing any of these takes effect on the next call.
        String api = "https://www.eduplatform.example/api/statistics/getStudentHomeworkAndExamCount" + "?studentId=" + SharedPreferencesUtil.getString(mContext, "ChildId") + "&startDate=" + startDate
                + "&endDate=" + CalendarUtil.getCurrentDate();
        GetRequest<String> getRequest = OkGo.<String> get(api).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                boolean isTrue = ConnectUtil.checkError(mContext, data, "请求失败");
                if (isTrue)
                    return;
                List<StudentCountModel> counts = Convert.jsonToList(data, StudentCountModel[].class);

                // Type 2 and type 3 rows are added into one exam figure; for example a type 2
                // sumcount of 3 and a type 3 sumcount of 2 show "5".
                int examNum = 0;
                // Reset first, so a reply with no type 1 row does not leave the previous range's
                // homework count.
                tv_hwCount.setText("0");
                for (StudentCountModel model : counts) {
                    if (model.getType() == 1) {// 作业次数
                        // The homework count is only written when a type 1 row arrives; otherwise
                        // it shows 0.
                        tv_hwCount.setText(model.getSumcount() + "");
                    } else if (model.getType() == 2) { // 考试次数
                        examNum += model.getSumcount();
                    }else if (model.getType() == 3) { // 测试次数
                        examNum += model.getSumcount();
                    }
                }
                tv_examCount.setText(examNum + "");
            }
        });
        //段落统计数据
        getDataByType("paragraph","day");
        //句子统计数据
        getDataByType("sentence","day");
    }

    /**
     * 初始化默认数据
     */
    private void initDefault() {
        // These labels must match the switch cases in the range popup callback character for
        // character, or a choice would not change startDate.
        dropData.add(new CheckEntity("最近一周"));
        dropData.add(new CheckEntity("最近一个月"));
        dropData.add(new CheckEntity("最近三个月"));
        dropData.add(new CheckEntity("最近半年"));
        dropData.add(new CheckEntity("最近一年"));

        // The second value is the label shown and the third, read back with getNickName, is the
        // activeType sent to the server; choosing 周 sends "week".
        checkData.add(new CheckEntity("", "日", "day"));
        checkData.add(new CheckEntity("", "周", "week"));
        checkData.add(new CheckEntity("", "月", "month"));
        checkData.add(new CheckEntity("", "年", "year"));
        // Both popups are built over the same list object, so a choice checked in one is also seen
        // in the other until cleared.
        pop1 = new DropDownPop(act, checkData);
        pop2 = new DropDownPop(act, checkData);

        // Four zero placeholders in the same order getDataByType later fills: 准确度, 完整度, 流利度, 语感.
        dataFst.clear();
        dataFst.add(new CheckEntity("准确度", (float) 0.0));
        dataFst.add(new CheckEntity("完整度", (float) 0.0));
        dataFst.add(new CheckEntity("流利度", (float) 0.0));
        dataFst.add(new CheckEntity("语感", (float) 0.0));
        adapter.setDatas(dataFst);

        dataScd.clear();
        dataScd.add(new CheckEntity("准确度", (float) 0.0));
        dataScd.add(new CheckEntity("完整度", (float) 0.0));
        dataScd.add(new CheckEntity("流利度", (float) 0.0));
        dataScd.add(new CheckEntity("语感", (float) 0.0));
        adapter2.setDatas(dataScd);
    }

    /**
     * 设置监听
     */
    private void setClick() {

        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(mContext, StuWrongGernalActivity.class);
                // Passes the range currently selected, so the opened screen follows the last range
                // choice or refresh.
                intent1.putExtra("startDate", startDate);
                mContext.startActivity(intent1);
            }
        });

        ll_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the check flags left from the previous choice before the list is shown
                // again.
                initdropData();
                pop.setDatas(dropData);
                pop.showAtLocation(v);
            }
        });

        pop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity checkEntity) {
                if (!TextUtils.isEmpty(checkEntity.getName())) {
                    tv_drop.setText(checkEntity.getName());

                    // Maps the chosen label to a day offset; for 最近三个月 startDate becomes
                    // getOldDate(-90). A label matching no case leaves startDate unchanged, though
                    // the label and data still refresh.
                    switch (checkEntity.getName()) {
                    case "最近一周":
                        startDate = CalendarUtil.getOldDate(-7);
                        break;
                    case "最近一个月":
                        startDate = CalendarUtil.getOldDate(-30);
                        break;
                    case "最近三个月":
                        startDate = CalendarUtil.getOldDate(-90);
                        break;
                    case "最近半年":
                        startDate = CalendarUtil.getOldDate(-180);
                        break;
                    case "最近一年":
                        startDate = CalendarUtil.getOldDate(-365);
                        break;
                    }
                    // getData reloads paragraph and sentence scores with "day", so both
                    // selectors go back to that label.
                    tv_drop1.setText("日");
                    tv_drop2.setText("日");
                    getData();
                }
            }
        });
        imv_drop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCheckData();
                pop1.setDatas(checkData);
                // Popup width is 80 dp converted to pixels for the current screen density.
                pop1.setWidthPx(DensityUtil.dip2px(mContext,80));
                pop1.showAtLocationRight(v);
            }
        });

        pop1.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity checkEntity) {
                if (!TextUtils.isEmpty(checkEntity.getName())) {
                    tv_drop1.setText(checkEntity.getName());
                    // The nickname of the chosen entry becomes the period; choosing 月 requests
                    // paragraph scores with activeType "month".
                    getDataByType("paragraph",checkEntity.getNickName());
                }
            }
        });

        imv_drop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCheckData();
                pop2.setDatas(checkData);
                pop2.setWidthPx(DensityUtil.dip2px(mContext,80));
                pop2.showAtLocationRight(v);
            }
        });

        pop2.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity checkEntity) {
                if (!TextUtils.isEmpty(checkEntity.getName())) {
                    tv_drop2.setText(checkEntity.getName());
                    // Same as the paragraph selector but reloads only the sentence scores into
                    // dataScd.
                    getDataByType("sentence",checkEntity.getNickName());
                }
            }
        });
        ll_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string is passed as the AvType extra, so the opened list depends on
                // "word", "phone" or "read".
                jumByType("word");
            }
        });
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumByType("phone");
            }
        });
        ll_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumByType("read");
            }
        });
        // Pull-to-refresh restores the default range and both period labels, then reloads
        // everything through getData.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                startDate = CalendarUtil.getOldDate(-7);
                tv_drop.setText("最近一周");
                tv_drop1.setText("日");
                tv_drop2.setText("日");
                 getData();
                // The refresh indicator is closed after a fixed delay, not when the requests
                // finish.
                refreshlayout.finishRefresh(1000);
            }
        });
    }

    /**
     * 统计
     */
    private void getDataByType(String type,String activeType) {
        // The stored child id is sent as userId, so scores follow whichever child getChildId saved
        // last.
        String userId = SharedPreferencesUtil.getString(mContext, "ChildId");
        String api = "https://www.eduplatform.example/api/voice/stats/score" + "?userId=" + userId + "&type=" + type + "&activeType=" + activeType;
        GetRequest<String> getRequest = OkGo.<String> get(api).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                boolean isTrue = ConnectUtil.checkError(mContext, data, "");
                if (isTrue)
                    return;
                // Parsing sits outside the try, but reading stats inside it means a reply without
                // stats throws, is printed and leaves the lists with their earlier values.
                VoiceTestModel voiceTestModel = Convert.fromJson(data,VoiceTestModel.class);
                try {
                    VoiceTestStats voiceTestStats = voiceTestModel.getStats();
                    VoiceTestScore voiceTestScore = null ;
                    // activeType picks one of four period buckets; any other value leaves
                    // voiceTestScore null and nothing is updated.
                    if(TextUtils.equals(activeType,"day")){
                        voiceTestScore = voiceTestStats.getDay();
                    }else if(TextUtils.equals(activeType,"week")){
                        voiceTestScore = voiceTestStats.getWeek();
                    }else if(TextUtils.equals(activeType,"month")){
                        voiceTestScore = voiceTestStats.getMonth();
                    }else if(TextUtils.equals(activeType,"year")){
                        voiceTestScore = voiceTestStats.getYear();
                    }
                    if(voiceTestScore != null){
                        if(TextUtils.equals(type,"paragraph")){
                            dataFst.clear();
                            // Each average is cast to float for CheckEntity, and the list is
                            // rebuilt in the same four-item order as initDefault.
                            dataFst.add(new CheckEntity("准确度", (float) voiceTestScore.getAsAvg()));
                            dataFst.add(new CheckEntity("完整度", (float) voiceTestScore.getIsAvg()));
                            dataFst.add(new CheckEntity("流利度", (float) voiceTestScore.getFsAvg()));
                            dataFst.add(new CheckEntity("语感", (float) voiceTestScore.getRsAvg()));
                            adapter.setDatas(dataFst);
                        }else if(TextUtils.equals(type,"sentence")){
                            dataScd.clear();
                            dataScd.add(new CheckEntity("准确度", (float) voiceTestScore.getAsAvg()));
                            dataScd.add(new CheckEntity("完整度", (float) voiceTestScore.getIsAvg()));
                            dataScd.add(new CheckEntity("流利度", (float) voiceTestScore.getFsAvg()));
                            dataScd.add(new CheckEntity("语感", (float) voiceTestScore.getRsAvg()));
                            adapter2.setDatas(dataScd);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 跳转
     */

    private void jumByType(String type){
        // The target activity is told which inner screen to show through the "fragment" extra, and
        // AvType carries the category.
        Intent  intent = new Intent(mContext, WrongCommonActivity.class); // 错题通用列表
        intent.putExtra("fragment", "AverageListFragment"); // 平均分
        intent.putExtra("AvType", type);
        mContext.startActivity(intent);
    }

    /**
     * 上次选择取消
     */
    private void initdropData() {
        // Resets every range entry so the popup opens with no entry marked as checked.
        for (CheckEntity entity : dropData) {
            entity.setCheck(false);
        }
    }

    /**
     * 上次选择取消
     */
    private void initCheckData() {
        // Resets every period entry; because pop1 and pop2 share this list, the reset applies to
        // both popups.
        for (CheckEntity entity : checkData) {
            entity.setCheck(false);
        }
    }

}
