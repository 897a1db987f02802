/*
 * Shows a teacher's exams as a paged, date-grouped list with pull-to-refresh and load-more.
 * initView builds the list with a header row and calls initDatas, which requests the page named by
 * pageNo; the callback passes each answered page to dealDatas, which flattens its date groups into
 * examDatas with date labels and background types and hands that list to the adapter. pageNo is
 * shared state: a refresh resets it to 1, load-more raises it, and a failed page above 1 lowers it
 * again so the next load-more asks for the same page. Tapping the header or a row opens another
 * screen, chosen by the exam's status.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MDMenuPop;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.adapter.PanelAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.examModel.ExamTeaModel;
import com.mireto.teacher.model.ExamTeaResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ExamFragment extends Fragment {

    /**
     * Cast from getActivity in onAttach, so the host must be a TeacherMainActivity or the cast
     * throws ClassCastException.
     */
    private TeacherMainActivity act;
    private Context mContext;
    private View view;
    private ImageView imv_filter;
    private LinearLayout ll_top,ll_header;
    private SmartRefreshLayout refresh;
    private ListView lv_exam;
    private PanelAdapter adapter;
    /**
     * The one list the adapter displays; dealDatas clears it when pageNo is 1 and otherwise
     * appends to it.
     */
    private List<ExamTeaModel> examDatas = new ArrayList<ExamTeaModel>();
    /**
     * pageNo is 1-based and names the last page asked for; every request asks for pageSize rows.
     */
    private int pageNo = 1,pageSize = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (TeacherMainActivity)getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept on the fragment, so inflation, listeners and the first load happen once
        // per instance; later calls return the same view.
        if (view == null){
            view = inflater.inflate(R.layout.tea_f_exam,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        imv_filter = view.findViewById(R.id.edu_f_exam_filter);
        imv_filter.setVisibility(View.INVISIBLE);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        ll_top = view.findViewById(R.id.edu_i_ll_exam_first_top);
        ll_top.setVisibility(View.GONE);

        View headerView =  LayoutInflater.from(mContext).inflate(R.layout.edu_i_listview_top,null);
        ll_header = headerView.findViewById(R.id.edu_i_ll_top);
        // The header was inflated without a parent, so it gets list layout params here before it
        // is added.
        AbsListView.LayoutParams params = new ListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(params);

        lv_exam = view.findViewById(R.id.edu_f_exam_list);
        adapter = new PanelAdapter(mContext,examDatas);

        // The header takes list position 0, so every data row's list position is its index in
        // examDatas plus one.
        lv_exam.addHeaderView(headerView);
        lv_exam.setAdapter(adapter);

        // pageNo is still 1 on first creation, so this loads the first page.
        initDatas();
        setClick();

    }

    private void setClick() {
        imv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MDMenuPop pop = new MDMenuPop(act);
                pop.showAtLocation(v);
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes dealDatas clear the old rows, and makes any answer for a
                // higher page that is still pending get dropped.
                pageNo = 1;
                initDatas();
                // The spinner stops after a fixed second, whether or not the request has answered.
                refreshlayout.finishRefresh(1000);
            }
        });

        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request; the offline path and the callbacks lower it again
                // when this page fails.
                pageNo ++;
                initDatas();
                refresh.finishLoadmore();
            }
        });

        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ExamPublicCommonActivity.class);
                // The target activity reads the "fragment" extra to pick what it shows; the result
                // comes back to TeacherMainActivity under request code 11.
                intent.putExtra("fragment", "ExamPublicGeneralFragment");
                ((TeacherMainActivity)mContext).startActivityForResult(intent,11);
            }
        });

        lv_exam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row.
                if (position == 0){
                    Intent intent = new Intent();
                    intent.setClass(mContext, ExamPublicCommonActivity.class);
                    intent.putExtra("fragment", "ExamPublicGeneralFragment");
                    ((TeacherMainActivity)mContext).startActivityForResult(intent,11);
                }else {
                    if (examDatas.isEmpty()){return;}

                    // Skips the header, e.g. list position 3 reads examDatas index 2.
                    ExamTeaModel entity = examDatas.get(position-1);
                    Intent intent = new Intent();
                    intent.setClass(mContext, ExamDetailCommonActivity.class);
                    Bundle mBundle = new Bundle();
                    intent.putExtras(mBundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Statuses for recorded results or a finished exam open the complete view, the
                    // status for unrecorded results opens result input, and every other status
                    // opens the pre-paper view.
                    if(TextUtils.equals(entity.getStatus(), "已录成绩") || TextUtils.equals(entity.getStatus(), "recorded")) {
                        intent.putExtra("fragment", "ExamCompleteFragment");
                    }else if (TextUtils.equals(entity.getStatus(), "未录成绩")){
                       intent.putExtra("fragment", "ExamResultInputFragment");
                    }else if (TextUtils.equals(entity.getStatus(), "考试完毕")){
                        intent.putExtra("fragment", "ExamCompleteFragment");
                    }else if(TextUtils.equals(entity.getStatus(), "not_open") || TextUtils.equals(entity.getStatus(), "opened")){
                        intent.putExtra("fragment", "ExamPrePaperFragment");
                    }else {
                        intent.putExtra("fragment", "ExamPrePaperFragment");
                    }
                    // The detail screen gets the exam's id under "Eid".
                    intent.putExtra("Eid", entity.getId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public void initDatas() {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast("网络失败");
            // Offline, a load-more's increment is undone so pageNo again names the last page
            // shown; at page 1 nothing changes.
            if(pageNo>1){
                pageNo--;
            }
            return ;
        }
        // Captured because pageNo may change, by refresh or load-more, before this asynchronous
        // answer arrives.
        final int reqPage=pageNo;

        // The teacher id comes from the stored "userId" preference; the page and page size come
        // from the fields.
        String url = "https://www.school-service.example/api/tcExamination/" + "getExaminationsByTeacherId?teacherId="+SharedPreferencesUtil.getString(mContext,"userId")+"&"+"pageNo="+pageNo+"&"+"pageSize="+pageSize;
        OkGo.<PageModel<List<ExamTeaResponse>>>get(url)
                .cacheKey("ExamFragmentteacher"+ SharedPreferencesUtil.getString(mContext,"userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<ExamTeaResponse>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<ExamTeaResponse>>> response) {
                        // A page past pageNo was asked before a refresh reset it, so its answer is
                        // dropped.
                        if(reqPage>pageNo){return;}
                        // On an error the page is rolled back only if it is still the latest page
                        // above 1, e.g. reqPage 3 with pageNo 3 sets pageNo to 2.
                        boolean error = ConnectUtil.checkError(mContext,response.body(),"");
                        if(error){
                            if(reqPage>1&&reqPage==pageNo){
                                pageNo--;
                            }
                            return;
                        }

                        List<ExamTeaResponse> data = response.body().getList();
                        // An exception while building rows is printed and not rethrown.
                        try {
                            dealDatas(data);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<ExamTeaResponse>>> response) {
                        super.onError(response);
                        // Same rollback as an error body: a failed page 3 that is still current
                        // sets pageNo back to 2, and page 1 stays 1.
                        if(reqPage>1&&reqPage==pageNo){
                            pageNo--;
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<PageModel<List<ExamTeaResponse>>> response) {
                        // A cached answer goes through the same checks as a network one.
                        onSuccess(response);
                    }
                });
    }

    private void dealDatas(List<ExamTeaResponse> data) {
        // Uses the current pageNo, not the page this answer was for.
        if(pageNo == 1){
            examDatas.clear();
        }
        // The list is shown either way; the header background is set only when there is at least
        // one row.
        if (examDatas.isEmpty() && data.isEmpty()){
            lv_exam.setVisibility(View.VISIBLE);
        }else {
            lv_exam.setVisibility(View.VISIBLE);
            ll_header.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_panel_topbg));
        }
        // j counts date groups; it starts at 0 only when the list is empty, so only the first
        // group of the whole list gets the first-group styling.
        int j = examDatas.isEmpty() ? 0 : 1;
        for (ExamTeaResponse model : data){
            String date = model.getDate();
            // i is the row's index inside its date group and size is that group's row count.
            int i = 0;
            int size = model.getDatas().size();
            for (ExamTeaModel child : model.getDatas()){
                // The first group never gets types 1 or 2: three rows become 4, 4, 3 and a single
                // row becomes 3, while a later group of three becomes 2, 4, 3 and a later single
                // row becomes 1.
                if (j == 0){// 第一组
                    if (i == 0 && !TextUtils.equals("今天",date)){// 第一条时
                        child.setLeft_date(date);
                    }
                    if (i == size-1){// 最后一条
                        child.setBgType(3);
                    }else {// 中间几条
                        child.setBgType(4);
                    }
                }else {// 其余组
                    if (i == 0 && i == size-1){// 第一条也是最后一条
                        child.setLeft_date(date);
                        child.setBgType(1);
                    }else if (i == 0 && i!= size - 1){// 某一天的第一条
                        child.setLeft_date(date);
                        child.setBgType(2);
                    }else if (i == size - 1){// 某一天的最后一条
                        child.setBgType(3);
                    }else {
                        child.setBgType(4);// 某天中间几条
                    }
                }
                i ++;
                examDatas.add(child);
            }
            j++;
        }

        // The adapter is given the same list object each time.
        adapter.setDatas(examDatas);
    }

    /**
     * Empties the rows and resets paging, so the next initDatas starts again from page 1.
     */
    public void clealAll(){
        examDatas.clear();
        pageNo = 1;
    }

}
