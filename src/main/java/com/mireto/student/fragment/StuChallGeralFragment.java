/*
 * Shows a student's challenge history: a grid of challenge records at the top and, below it, the
 * questions of the record currently selected. On first view creation it loads all records, selects
 * the first one, then loads that record's questions. Tapping a grid cell switches recordId and
 * reloads the question list. recordId is the state shared by the question request, the grid
 * selection and the intent that opens a question in StuChallengeActivity. With no records, a
 * placeholder replaces the grid and list container.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.student.activity.StuChallengeActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.adapter.ChallRecordAdapter;
import com.mireto.student.adapter.StuCSAdapter;
import com.mireto.student.entity.ChallengeRecord;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 挑战总览
 */
public class StuChallGeralFragment extends Fragment {
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;
    private Context mContext;
    /**
     * The host activity, cast in onAttach; only its finish is used here, from the back icon.
     */
    private StuHWGeneralActivity act;
    //挑战总览(无数据时)
    private LinearLayout tv_place;//无数据占位提示
    private LinearLayout ll_container;//顶部挑战日期+挑战试题
    //挑战日期顶部
    private CustomGridView gridview;
    private ChallRecordAdapter grid_adpter;
    //挑战试题列表
    private ListView listview;
    private StuCSAdapter adapter;
    /**
     * Backing list of the grid adapter, cleared and refilled in place on each load.
     */
    private List<ChallengeRecord> records = new ArrayList<>();
    /**
     * Id of the selected record. It starts as the first record's id and changes on each grid tap;
     * every question request and every opened question uses it.
     */
    private String recordId;//挑战记录编号
    /**
     * Backing list of the question adapter, also refilled in place so the adapter keeps the same
     * instance.
     */
    private List<HWQuestionModel> mQuestion = new ArrayList<>();//存储试题

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so the requests in initView run only when the view
        // is first built.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_chall_geral, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_challenge_geral);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_title.setText("挑战记录");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_place = view.findViewById(R.id.edu_f_challenge_placeholder);
        ll_container = view.findViewById(R.id.edu_f_challenge_container);
        listview = view.findViewById(R.id.edu_f_stu_challenge_list);
        adapter = new StuCSAdapter(mContext, mQuestion);
        listview.setAdapter(adapter);
        gridview = view.findViewById(R.id.edu_f_stu_gen_grid);
        grid_adpter = new ChallRecordAdapter(mContext, records);
        gridview.setAdapter(grid_adpter);
        // Records are requested only after both adapters are attached, since the responses write
        // into their lists.
        getData();

        setClick();
    }

    private void getData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.eduserver.example/api/challenge/getChallenges";
        OkGo.<PageModel<List<ChallengeRecord>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<ChallengeRecord>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<ChallengeRecord>>> response) {
                        // The body here is already a parsed PageModel, not a JSON string, and is
                        // handed to checkError as it is.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) return;
                        List<ChallengeRecord> data = response.body().getList();
                        initData(data);
                    }
                });
    }

    private void initData(List<ChallengeRecord> list) {
        records.clear();
        // An empty list shows the placeholder and hides the container. Otherwise the first record
        // becomes selected: with three records, index 0 is highlighted and recordId becomes the
        // first record's id.
        if (list.isEmpty()) {
            tv_place.setVisibility(View.VISIBLE);
            ll_container.setVisibility(View.GONE);
        } else {
            tv_place.setVisibility(View.GONE);
            ll_container.setVisibility(View.VISIBLE);
            records.addAll(list);
            recordId = list.get(0).getId();
            grid_adpter.setIndex(0);
            grid_adpter.setDatas(records);
        }
        // This runs in both branches, so the question request is sent with whatever recordId holds
        // at that point.
        getChallengeList();
    }

    private void getChallengeList() {
        // The record id goes in the query string; the page number and page size are fixed values.
        String url = "https://www.eduserver.example/api/challenge/getQuestionByChallenge?challengeId=" + recordId
                + "&pageNo=1&pageSize=-1";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) return;
                        ChallengeRecord info;
                        try {
                            info = Convert.fromJson(json, ChallengeRecord.class);
                            if (info != null) {
                                String status = info.getStatus();
                                List<HWQuestionModel> data = info.getQuestionList();
                                // The status reaches the adapter before the questions do, so the
                                // refreshed rows are drawn with the new record's status.
                                adapter.setStatus(status);
                                dealList(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void dealList(List<HWQuestionModel> data) {
        // Questions are replaced in place, and each is passed through SpannerUtil.dealContent with
        // the adapter before setDatas refreshes the list.
        mQuestion.clear();
        mQuestion.addAll(data);
        for (HWQuestionModel child : mQuestion) {
            SpannerUtil.dealContent(mContext, child, adapter);
        }
        adapter.setDatas(mQuestion);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // The adapter reports a tapped row as an Integer position. After the shared player
                // is stopped, StuChallengeActivity opens with the current recordId and that
                // position.
                if (object instanceof Integer) {
                    if (InstancePlayer.getInstance() != null) {
                        InstancePlayer.getInstance().stop();
                    }
                    int position = Integer.valueOf(object.toString());
                    Intent intent = new Intent();
                    intent.setClass(mContext, StuChallengeActivity.class);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                // The list is scrolled to the top and any audio is stopped before the new record's
                // questions are fetched, so playback from the old list does not carry over.
                adapter.notifyDataSetChanged();
                listview.setSelection(0);
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
                // If the tapped record is, say, position 2 of three, recordId becomes that
                // record's id and its questions are requested. The grid highlight then moves to
                // index 2 whether or not the record was null.
                ChallengeRecord record = records.get(position);
                if (record != null) {
                    recordId = record.getId();
                    getChallengeList();
                }
                grid_adpter.setIndex(position);
                grid_adpter.notifyDataSetChanged();
            }
        });
    }
}
