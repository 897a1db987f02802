/*
 * Shows the wrong-question list for the exam identified by the hosting ExamDetailCommonActivity.
 * When the view is first created, one GET request loads the statistics. Each returned question is
 * numbered from 1 and passed with the adapter to SpannerUtil.dealContent, and the list is then
 * handed to the adapter. Leaving, through the back button or onKeyDown, calls switchFragment(4),
 * and only the button also stops the shared player.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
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
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.adapter.ExamPaperAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.ExamQuestionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试错题列表
 */

public class ExamPaperFragment extends Fragment {

    private Context mContext;

    private ExamDetailCommonActivity act;

    private ExamPaperAdapter adapter;

    /**
     * This list is shared with the adapter and is refilled in place by the request callback.
     */
    private List<ExamQuestionEntity> datas = new ArrayList<>();

    private View view;

    private ListView lv_paper;

    private ImageView imv_back;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamDetailCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading runs only on the first inflation in this instance, so returning to a cached view
        // does not refetch the list.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_paper, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_paper_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("错题");

        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        lv_paper = (ListView) view.findViewById(R.id.edu_f_exam_paper_list);
        adapter = new ExamPaperAdapter(mContext, datas);
        lv_paper.setAdapter(adapter);
        //初始化
        initDatas();
        setClick();
    }

    private void initDatas() {
        // Without a network, a toast is shown and the list keeps whatever it already holds, which
        // is empty on the first load.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The exam id comes from the host activity, and the page parameters are fixed. The request
        // bypasses the cache.
        String url = "https://www.edu-service.example/api/statistics/getExamWrongQuestionsStatistics?examId="
                + act.getEid() + "&pageNo=1&pageSize=-1";
        GetRequest<PageModel<List<ExamQuestionEntity>>> request = OkGo
                .<PageModel<List<ExamQuestionEntity>>>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new PageCallback<PageModel<List<ExamQuestionEntity>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<ExamQuestionEntity>>> response) {
                // When checkError reports a failure, the callback returns before touching datas,
                // so the previous contents stay.
                if (ConnectUtil.checkError(mContext, response.body(), "")) {
                    return;
                }
                List<ExamQuestionEntity> datas_temp = response.body().getList();
                // A null list from the server leaves datas empty instead of failing.
                datas.clear();
                if (datas_temp != null) {
                    datas.addAll(datas_temp);
                }
                // Positions are 1-based. For example, the third question in the response gets
                // position 3.
                int position=1;
                for (ExamQuestionEntity child:datas){
                    child.setPosition(position);
                    // dealContent receives the adapter along with each question.
                    SpannerUtil.dealContent(mContext,child,adapter);
                    position++;
                }
                adapter.setDatas(datas);
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared player is stopped only if an instance exists, so leaving does not
                // fail when nothing was played.
                if (InstancePlayer.getInstance()!=null) {
                    InstancePlayer.getInstance().stop();
                }
                act.switchFragment(4);
            }
        });
        // Tapping a row currently does nothing.
        lv_paper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * This switches straight to fragment 4 and does not touch the player, unlike the back button.
     */
    public void onKeyDown() {
        act.switchFragment(4);
    }
}
