/*
 * Lists each student's result for the current homework, fetched by the activity's homework id into
 * the list shared with the adapter. The header title is the class name that
 * QuestionGeneralFragment stores on the activity before switching here. The back control finishes
 * the activity; the question and header-right controls ask it to switch to fragment index 1 or 3.
 * The view is inflated and loaded once and reused on later onCreateView calls, and no reload
 * happens when the fragment is shown again.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.RankGeneralAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.RankModel;

import java.util.ArrayList;
import java.util.List;

public class RankGeneralFragment extends Fragment {

    /**
     * Kept after the first inflate, so initView and its request run once per fragment instance.
     */
    private View view;
    private Context mContext;
    private QuestionCommonActivity act;

    //头部
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;

    private ListView lv_rank;
    /**
     * The same instance backs the adapter; initDatas clears and refills it in place.
     */
    private List<RankModel> datas = new ArrayList<>();
    private RankGeneralAdapter adapter;

    private TextView tv_question;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_rank_general, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        //头部
        ll_headview = view.findViewById(R.id.edu_f_rank_gen_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        // With no stored class name the title is set to empty text.
        if (!TextUtils.isEmpty(act.getClassName())) {
            tv_title.setText(act.getClassName());
        }else {
            tv_title.setText("");
        }
        tv_right.setText("表扬");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        lv_rank = view.findViewById(R.id.edu_f_rank_gen_listview);
        adapter = new RankGeneralAdapter(mContext, datas);
        lv_rank.setAdapter(adapter);

        tv_question = view.findViewById(R.id.edu_f_rank_tv_question);

        initDatas();
        setClick();
    }

    private void initDatas() {
        //请求连接
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        final String hid = act.getHid();
        String url = "https://edu-service.example/api/teacher/getAllStudentsHomeworkByHid?hid=" + hid;
        // The response is typed as a page of RankModel, so the callback hands over a parsed body
        // instead of raw JSON.
        GetRequest<PageModel<List<RankModel>>> request = OkGo.<PageModel<List<RankModel>>>get(url)
                .cacheKey("RankGeneralFragment_rank" + hid)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new PageCallback<PageModel<List<RankModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<RankModel>>> response) {
                // Errors are reported by checkError itself; returning keeps the current rows.
                boolean hasError = ConnectUtil.checkError(mContext, response.body(), "");
                if (hasError) {
                    return;
                }

                // A null list is treated as an empty one. The catch only prints the stack trace.
                List<RankModel> list = response.body().getList();
                try {
                    datas.clear();
                    if (list != null) {
                        datas.addAll(list);
                    }
                    adapter.setDatas(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(Response<PageModel<List<RankModel>>> response) {
                onSuccess(response);
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        tv_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });
    }
}
