/*
 * Loads one complete examination from the server and shows its questions as a flat list split into
 * numbered sections. onAttach keeps the host activity, which supplies the exam id, and the
 * context. onCreateView inflates the layout once, and initView then wires the header and adapter
 * before sending the request. A successful response is parsed into sections, and dealData turns
 * every question into a row titled with its section's question count and point total. The back
 * icon closes the host activity.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.adapter.ExamPreviewChildAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.examModel.ExamQueChild;
import com.mireto.teacher.entity.examModel.ExaminationItem;
import com.mireto.teacher.entity.examModel.FullExaminationModel;
import com.mireto.teacher.entity.examModel.QuePBmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览试卷
 */

public class ExamPrePaperFragment extends Fragment {
    private Context mContext;
    private View view;
    private ImageView imv_back;
    /**
     * Set in onAttach and used for the exam id and for closing the screen, so every method below
     * depends on onAttach having run first.
     */
    private ExamDetailCommonActivity act;
    private ListView lv_paper;
    private ExamPreviewChildAdapter adapter;
    /**
     * The same list instance is handed to the adapter and later refilled by dealData, so the
     * adapter and this field always share one list.
     */
    private List<QuePBmodel> datas = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        act = (ExamDetailCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView, and with it the network request, runs
        // once per fragment instance rather than once per view creation.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_paper, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_paper_head);
        TextView tv_headetitle = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_headetitle.setText("考题");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        lv_paper = (ListView) view.findViewById(R.id.edu_f_exam_paper_list);

        adapter = new ExamPreviewChildAdapter(mContext, datas);
        lv_paper.setAdapter(adapter);

        // The adapter must exist before this call, because dealData passes it to SpannerUtil.
        initDatas();
        setClick();
    }

    private void initDatas() {
        // When offline a toast is shown and no request is sent, so the list stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-service.example/api/tcExamination/getFullExaminationByExaminationId?examinationId="
                + act.getEid();
        // With CacheMode.NO_CACHE every call goes to the network, and the cache key is never read.
        OkGo.<String>get(url)//
                .cacheKey("ExamPrePaperFragment")//
                .cacheMode(CacheMode.NO_CACHE)//
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A response that checkError reports as an error is dropped, and any rows
                        // shown earlier stay on screen.
                        boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (isError) {
                            return;
                        }
                        try {
                            FullExaminationModel fullModel = Convert.fromJson(json, FullExaminationModel.class);
                            // Parse failures are caught below and only logged, which leaves the
                            // list unchanged.
                            if (fullModel != null) {

                                List<ExaminationItem> info = fullModel.getQuestions().getList();
                                // A missing or empty question list returns early, so earlier rows
                                // are not cleared.
                                if (info == null || info.isEmpty()) {
                                    return;
                                }
                                dealData(info);
                            }
                        } catch (JsonIOException e) {
                            e.printStackTrace();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Rebuilds the rows from scratch. Here pos numbers the sections from 1, and i numbers the
     * questions from 1 within each section.
     */
    private void dealData(List<ExaminationItem> info) {
        datas.clear();
        int pos = 1;
        for (ExaminationItem item : info) {
            List<ExamQueChild> childList = item.getQuestionItems();
            // The first pass only sums points, so that the title repeated on every row of a
            // section can carry the total. Example: the second section holding three questions of
            // 2, 2 and 3 points gets the title "2.<name>(共3题：共7分)".
            int sumP = 0;
            for (ExamQueChild child : childList) {
                sumP = sumP + child.getQues_points();
            }
            int i = 1;
            for (ExamQueChild child : childList) {
                QuePBmodel model = new QuePBmodel();
                model.setPoints(child.getQues_points());
                model.setContent(child.getQuestionContent());
                model.setQuestion_id(child.getQuestion_id());
                model.setType(child.getQuestionType());
                model.setTypeName(child.getQuestionName());
                model.setAnswerItemVoList(child.getAnswerItemVoList());
                model.setQuestionResources(child.getQuestionResources());

                String title = pos + "." + child.getQuestionName() + "(共" + childList.size() + "题：共" + sumP + "分)";
                model.setTitleName(title);
                model.setPosition(i);

                SpannerUtil.dealContent(mContext, model, adapter);
                // Only rows of type 1 also get their options processed, in addition to the
                // content.
                if (model.getType() == 1) {
                    SpannerUtil.dealOptionString(mContext, model, adapter);
                }
                datas.add(model);
                i++;
            }
            pos++;
        }
        adapter.setDatas(datas);
    }



    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole activity instead of popping this fragment.
                act.finish();
            }
        });
    }
}
