/*
 * Shows a student's learning summary: homework and exam totals over a chosen date range, and
 * average voice-test scores for paragraphs and sentences over a chosen period. onCreateView
 * inflates the layout once, and initView finds the views, fills the menu lists through
 * initDefault, loads data through getData and attaches listeners through setClick. The range menu,
 * pull-to-refresh and the first load all go through getData, which fetches the counts for
 * startDate and reloads both score rows at the week period. The two period menus call
 * getDataByType for one row only. Responses replace the contents of dataFst or dataScd and push
 * them into the matching adapter.
 */
package com.mireto.student.fragment;

import android.app.Activity;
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
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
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
import com.skateboard.zxinglib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class StuXueQingFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so initView can rely on both this and act
     * being present.
     */
    private Context mContext;
    private Activity act;
    /**
     * Kept across view recreation, so the layout is inflated and wired only the first time
     * onCreateView runs.
     */
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_scan;
    private SmartRefreshLayout refresh;
    private LinearLayout ll_drop;
    private TextView tv_drop;
    /**
     * Labels of the date-range menu; the callback on pop matches these exact strings to pick an
     * offset for startDate, so a renamed entry must be renamed in the switch as well.
     */
    private List<CheckEntity> dropData = new ArrayList<>();
    /**
     * One list shared by pop1 and pop2; each entry pairs a shown label with a period key ("day",
     * "week", "month", "year") that is sent as activeType.
     */
    private List<CheckEntity> checkData = new ArrayList<>();

    //做题总量,考试总量
    private TextView tv_hwCount;
    private TextView tv_examCount;
    /**
     * Date-range menu; its selection rewrites startDate and reloads everything.
     */
    private DropDownPop pop;
    /**
     * Start bound of the count query, and also the extra passed to StuWrongGernalActivity, so that
     * screen opens with the range chosen here.
     */
    private String startDate;
    private LinearLayout ll_top;
    //段落解决，句子解决
    private RecyclerView rv_sence;
    private RecyclerView rv_para;
    private TextView tv_drop1;
    private LinearLayout imv_drop1;
    private TextView tv_drop2;
    private LinearLayout imv_drop2;
    private DropDownPop pop1;
    private DropDownPop pop2;
    /**
     * Four score rows for paragraphs, owned by adapter; the list object is reused and refilled in
     * place rather than replaced.
     */
    private List<CheckEntity> dataFst = new ArrayList<>();
    private List<CheckEntity> dataScd = new ArrayList<>();
    private MiniSingleAdapter adapter;
    private MiniSingleAdapter adapter2;
    private LinearLayout ll_word;
    private LinearLayout ll_phone;
    private LinearLayout ll_read;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_xue_qing, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_myclass_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学情");
        imv_scan = (ImageView)ll_headview.findViewById(R.id.edu_f_exam_filter);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = (SmartRefreshLayout)view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);

        //日下拉选择
        ll_drop = (LinearLayout) view.findViewById(R.id.edu_f_statis_ll_drop1);
        tv_drop = (TextView)view.findViewById(R.id.edu_f_statis_tv_drop1);
        tv_hwCount = (TextView) view.findViewById(R.id.edu_f_statis_hw_count);
        tv_examCount = (TextView)view.findViewById(R.id.edu_f_statis_exam_count);
        // 获取attr属性相关颜色
        final TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = typedArray.getColor(0, ContextCompat.getColor(mContext, R.color.primaryColor));
        typedArray.recycle();
        pop = new DropDownPop(act, dropData);
        pop.setPressColor(pressColor);
        // Matches the "最近一周" offset in the range callback, so the first load covers the same
        // window that pull-to-refresh resets to.
        startDate = CalendarUtil.getOldDate(-6);

        //默认显示一周内数据
        ll_top = (LinearLayout) view.findViewById(R.id.edu_f_stu_xq_top);

        //段落初始化
        rv_para = (RecyclerView) view.findViewById(R.id.edu_f_para_recyclerview);
        rv_para.setHasFixedSize(true);
        rv_para.setNestedScrollingEnabled(false);
        LinearLayoutManager paraLayoutManager = new LinearLayoutManager(mContext);
        paraLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_para.setLayoutManager(paraLayoutManager);
        // The adapter receives dataFst itself, which initDefault and getDataByType later refill.
        adapter = new MiniSingleAdapter(mContext,dataFst);
        adapter.setInit(true);
        rv_para.setAdapter(adapter);

        //句子初始化
        rv_sence = (RecyclerView) view.findViewById(R.id.edu_f_sentence_recyclerview);
        rv_sence.setHasFixedSize(true);
        rv_sence.setNestedScrollingEnabled(false);
        LinearLayoutManager sentenceLayoutManager = new LinearLayoutManager(mContext);
        sentenceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_sence.setLayoutManager(sentenceLayoutManager);
        adapter2 = new MiniSingleAdapter(mContext,dataScd);
        adapter2.setInit(true);
        rv_sence.setAdapter(adapter2);

        //段落、句子点击选择
        imv_drop1 = (LinearLayout) view.findViewById(R.id.edu_f_xueqing_imv_drop1);
        imv_drop2 = (LinearLayout) view.findViewById(R.id.edu_f_xueqing_imv_drop2);
        tv_drop1 = (TextView) view.findViewById(R.id.edu_f_xueqing_drop1);
        tv_drop2 = (TextView) view.findViewById(R.id.edu_f_xueqing_drop2);

        //单词 语音 阅读解决情况
        ll_word = (LinearLayout)view.findViewById(R.id.edu_f_ll_word_rank);
        ll_phone = (LinearLayout)view.findViewById(R.id.edu_f_ll_phone_rank);
        ll_read = (LinearLayout)view.findViewById(R.id.edu_f_ll_read_rank);
        // Must run before setClick: the pop1 and pop2 objects it creates get their callbacks
        // attached there.
        initDefault();
        // Fires the network requests right away; the zero placeholders set in initDefault stay on
        // screen until the responses arrive.
        getData();
        setClick();
    }

    private void initDefault() {
        //日状态set
        dropData.add(new CheckEntity("今天"));
        dropData.add(new CheckEntity("最近三天"));
        dropData.add(new CheckEntity("最近一周"));
        dropData.add(new CheckEntity("最近一个月"));
        dropData.add(new CheckEntity("最近三个月"));
        dropData.add(new CheckEntity("最近半年"));
        dropData.add(new CheckEntity("最近一年"));

        //句子段落下拉数据
        checkData.add(new CheckEntity("","日","day"));
        checkData.add(new CheckEntity("","周","week"));
        checkData.add(new CheckEntity("","月","month"));
        checkData.add(new CheckEntity("","年","year"));

        //段落set
        pop1 = new DropDownPop(act, checkData);
        pop1.setHeightPx(DensityUtil.dip2px(mContext,210));
        pop1.setWidthPx(DensityUtil.dip2px(mContext,80));

        //句子set
        pop2 = new DropDownPop(act,checkData);
        pop2.setHeightPx(DensityUtil.dip2px(mContext,210));
        pop2.setWidthPx(DensityUtil.dip2px(mContext,80));


        // Four zero-valued rows so each score strip has its labels from the start; the same labels
        // and order are reused when real scores arrive.
        dataFst.clear();
        dataFst.add(new CheckEntity("准确度",0.0f));
        dataFst.add(new CheckEntity("完整度",0.0f));
        dataFst.add(new CheckEntity("流利度",0.0f));
        dataFst.add(new CheckEntity("语感",0.0f));
        adapter.setDatas(dataFst);

        dataScd.clear();
        dataScd.add(new CheckEntity("准确度",0.0f));
        dataScd.add(new CheckEntity("完整度",0.0f));
        dataScd.add(new CheckEntity("流利度",0.0f));
        dataScd.add(new CheckEntity("语感",0.0f));
        adapter2.setDatas(dataScd);
    }

    private void setClick() {
        imv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner starts only if PermissionUtil reports the permission as granted;
                // otherwise nothing happens on this tap.
                if (PermissionUtil.requestScanPermissions(act, 10010)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // Started through the activity, so the scan result is delivered to the host
                    // activity's onActivityResult, not to this fragment.
                    act.startActivityForResult(intent, 10086);
                }
            }
        });
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StuWrongGernalActivity.class);
                intent.putExtra("startDate",startDate);
                mContext.startActivity(intent);
            }
        });
        //日状态set
        ll_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every entry's check flag before the list is handed to the pop again.
                initdropData();
                pop.setDatas(dropData);
                pop.showAtLocation(view);
            }
        });
        pop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity value) {
                // An entry with an empty name is ignored: no label change and no reload.
                if (!TextUtils.isEmpty(value.getName())) {
                    tv_drop.setText(value.getName());
                    // Each offset is one less than the span it names, e.g. "最近一个月" uses -29 and
                    // "最近一年" uses -364. A name matching no case still updates the label and
                    // reloads, keeping the previous startDate.
                    switch (value.getName()) {
                        case "今天":
                            startDate = CalendarUtil.getOldDate(0);
                            break;
                        case "最近三天":
                            startDate = CalendarUtil.getOldDate(-2);
                            break;
                        case "最近一周":
                            startDate = CalendarUtil.getOldDate(-6);
                            break;
                        case "最近一个月":
                            startDate = CalendarUtil.getOldDate(-29);
                            break;
                        case "最近三个月":
                            startDate = CalendarUtil.getOldDate(-89);
                            break;
                        case "最近半年":
                            startDate = CalendarUtil.getOldDate(-179);
                            break;
                        case "最近一年":
                            startDate = CalendarUtil.getOldDate(-364);
                            break;
                    }
                    // getData always reloads both score rows at the week period, so both period
                    // labels are reset to "周" to match what will be shown.
                    tv_drop1.setText("周");
                    tv_drop2.setText("周");
                    getData();
                }
            }
        });

        //段落set
        imv_drop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pop1 and pop2 share checkData, so flags left by either menu are cleared before
                // showing.
                initCheckData();
                pop1.setDatas(checkData);
                pop1.showAsDropDownForLast(view,DensityUtil.dip2px(mContext,210));
            }
        });
        pop1.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity value) {
                if (!TextUtils.isEmpty(value.getName())) {
                    tv_drop1.setText(value.getName());
                    // Sends the entry's nick name (the period key, such as "month") and reloads
                    // only the paragraph row.
                    getDataByType("paragraph",value.getNickName());
                }
            }
        });

        //句子set
        imv_drop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCheckData();
                pop2.setDatas(checkData);
                pop2.showAsDropDownForLast(view,DensityUtil.dip2px(mContext,210));
            }
        });
        pop2.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity value) {
                if (!TextUtils.isEmpty(value.getName())) {
                    tv_drop2.setText(value.getName());
                    // Same as the paragraph menu, but refreshes only the sentence row.
                    getDataByType("sentence",value.getNickName());

                }
            }
        });

        //词汇解决情况
        ll_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumByType("word");
            }
        });

        //发音解决情况
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumByType("phone");
            }
        });

        //阅读解决情况
        ll_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumByType("read");
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh discards any chosen range and period and goes back to the
                // one-week default.
                startDate = CalendarUtil.getOldDate(-6);
                tv_drop.setText("最近一周");
                tv_drop1.setText("周");
                tv_drop2.setText("周");
                getData();
                // The indicator is closed after a one second delay regardless of whether the
                // requests have finished or failed.
                refreshlayout.finishRefresh(1000);
            }
        });
    }

    /**
     * Opens WrongCommonActivity with "AverageListFragment" as its fragment extra and the area
     * ("word", "phone" or "read") as AvType.
     */
    private void jumByType(String type) {
        Intent intent = new Intent(mContext, WrongCommonActivity.class);
        intent.putExtra("fragment", "AverageListFragment");
        intent.putExtra("AvType", type);
        mContext.startActivity(intent);
    }

    /**
     * Loads the counts for startDate up to the date from CalendarUtil.getTomorrowDate(), then
     * reloads both score rows at the week period.
     */
    private void getData() {
        String userId = SharedPreferencesUtil.getString(mContext,"userId");
        String url = "https://edu-app.example/api/statistics/getStudentHomeworkAndExamCount?studentId="+userId
                +"&startDate="+startDate+"&endDate="+CalendarUtil.getTomorrowDate();
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                // On an error response the handler returns early, leaving both counts as they
                // were.
                boolean error = ConnectUtil.checkError(mContext,data, "请求失败");
                if (error) {
                    return;
                }
                List<StudentCountModel> datas = Convert.jsonToList(data,StudentCountModel[].class);
                int sumExam = 0;
                // Reset first so a range with no type-1 entry shows 0 instead of the previous
                // count.
                tv_hwCount.setText("0");
                for (StudentCountModel model : datas){
                    // Type 1 is homework; types 2 and 3 are both added into the exam total; other
                    // types are ignored. For entries (1,5), (2,3), (3,4) the screen shows 5 and 7.
                    // If several type-1 entries come back, the last one wins.
                    if (model.getType() == 1){
                        // Only type 1 sets the homework count. If no type-1 entry comes back, it
                        // shows 0.
                        tv_hwCount.setText(""+model.getSumcount());
                    } else if (model.getType() == 2){
                        sumExam += model.getSumcount();
                    } else if (model.getType() == 3){
                        sumExam += model.getSumcount();
                    }
                }
                tv_examCount.setText(""+sumExam);
            }
        });
        //获取句子，段落默认数据
        getDataByType("paragraph","week");
        getDataByType("sentence","week");

    }

    /**
     * 获取指定类型数据
     * @param type 类型：paragraph 段落
     *             sentence 句子
     * @param activeType ：day 日
     *                   week 周
     *                   month 月
     *                   year 年
     */
    private void getDataByType(final String type, final String activeType) {
        // The paragraph and sentence rows use one endpoint; the type parameter chooses which, and
        // activeType chooses the period bucket read from the reply.
        String userId = SharedPreferencesUtil.getString(mContext,"userId");
        String url2 = "https://edu-app.example/api/voice/stats/score?userId="+userId+"&type="+type+"&activeType="+activeType;
        OkGo.<String>get(url2).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                // An empty message is passed here, unlike the count request which passes "请求失败".
                boolean error = ConnectUtil.checkError(mContext,data,"");
                if (error) return;
                VoiceTestModel model = Convert.fromJson(data, VoiceTestModel.class);
                VoiceTestStats stats;
                VoiceTestScore score = null;
                // A missing model or stats object throws inside this block; the exception is
                // printed and the row keeps its previous values.
                try {
                    stats = model.getStats();
                    // An activeType outside the four keys leaves score null, so neither row is
                    // touched.
                    if (TextUtils.equals(activeType,"day")){
                        score = stats.getDay();
                    } else if (TextUtils.equals(activeType,"week")){
                        score = stats.getWeek();
                    } else if (TextUtils.equals(activeType,"month")){
                        score = stats.getMonth();
                    } else if (TextUtils.equals(activeType,"year")){
                        score = stats.getYear();
                    }
                    // A period with no data leaves the row showing whatever it had before, not
                    // zeros.
                    if (score != null){
                        if (TextUtils.equals(type,"paragraph")){
                            dataFst.clear();
                            // Averages are narrowed to float for CheckEntity, in the same label
                            // order as the placeholders built in initDefault.
                            dataFst.add(new CheckEntity("准确度",(float) score.getAsAvg()));
                            dataFst.add(new CheckEntity("完整度",(float) score.getIsAvg()));
                            dataFst.add(new CheckEntity("流利度",(float) score.getFsAvg()));
                            dataFst.add(new CheckEntity("语感",(float) score.getRsAvg()));
                            adapter.setDatas(dataFst);
                        } else if (TextUtils.equals(type,"sentence")){
                            dataScd.clear();
                            dataScd.add(new CheckEntity("准确度",(float) score.getAsAvg()));
                            dataScd.add(new CheckEntity("完整度",(float) score.getIsAvg()));
                            dataScd.add(new CheckEntity("流利度",(float) score.getFsAvg()));
                            dataScd.add(new CheckEntity("语感",(float) score.getRsAvg()));
                            adapter2.setDatas(dataScd);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the check flag on every date-range entry; used before each showing of pop.
     */
    private void initdropData() {
        for (CheckEntity data : dropData){
            data.setCheck(false);
        }
    }

    /**
     * Resets the check flag on every period entry; since both period menus share checkData, this
     * clears both.
     */
    private void initCheckData() {
        for (CheckEntity data : checkData){
            data.setCheck(false);
        }
    }
}
