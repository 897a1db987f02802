/*
 * Lists every student's result for the host activity's exam id, under a header whose back and
 * right-hand buttons navigate through the host. The adapter is created once around the datas list.
 * The asynchronous request replaces that list's contents when a non-empty page arrives. Back
 * handling, from either the header button or onKeyDown, depends on the host's flag: 0 finishes the
 * activity, 1 switches to fragment 4, and any other value leaves the press unhandled.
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.adapter.ExamDetailAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.examModel.ExamStudentRank;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailFragment extends Fragment {
    private View view;
    private Context mContext;
    private ExamDetailCommonActivity act;
    private ImageView imv_back;
    private TextView tv_right;

    private ListView lv_detail;
    private ExamDetailAdapter adapter;
    /**
     * The adapter shares this list. It is cleared and refilled in place, then passed to the
     * adapter again through setDatas.
     */
    private List<ExamStudentRank> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamDetailCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_detail, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_exam_d_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("考试详情");
        tv_right.setText("表扬");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        lv_detail = view.findViewById(R.id.edu_f_exam_d_listview);
        // The adapter is bound before the request starts, so the list shows empty until a response
        // fills datas.
        adapter = new ExamDetailAdapter(mContext, datas);
        lv_detail.setAdapter(adapter);
        initDatas();
        setClick();
    }

    private void initDatas() {
        // With no network, only a toast is shown and the list stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.school-api.example/api/tcExamination/getAllStudentsExamByEid?examId="+ act.getEid();
        OkGo.<PageModel<List<ExamStudentRank>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<ExamStudentRank>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<ExamStudentRank>>> response) {
                boolean error = ConnectUtil.checkError(mContext, response.body(), "" );
                if (error) {
                    return;
                }
                // A null or empty list leaves the rows already shown unchanged, so an empty result
                // never clears earlier data.
                List<ExamStudentRank> info = response.body().getList();
                if (info != null) {
                    try {
                        if (!info.isEmpty()) {
                            datas.clear();
                            datas.addAll(info);
                            adapter.setDatas(datas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 1 is set by the distribution click in ExamCompleteFragment, so back returns
                // through switchFragment(4) instead of closing the activity.
                if (act.getFlag() == 0) {
                    act.finish();
                } else if (act.getFlag() == 1) {
                    act.switchFragment(4);
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand header text hands over to the host's fragment 2 and leaves the
                // flag unchanged.
                act.switchFragment(2);
            }
        });
    }

    /**
     * Repeats the header back rule, so a key press and the header button lead to the same fragment
     * or finish.
     */
    public void onKeyDown() {
        if (act.getFlag() == 0) {
            act.finish();
        } else if (act.getFlag() == 1) {
            act.switchFragment(4);
        }
    }

}
