/*
 * Shows the praise records for one homework. The first time its view is created, it sets up the
 * header and binds a PraiseAdapter to the datas list. It then posts the activity's homework id to
 * the server and, on success, rebuilds datas from the response and hands it to the adapter. The
 * host activity supplies the homework id and handles the back button, so it must be attached
 * before the view is built.
 */
package com.mireto.teacher.fragment;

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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.PraiseAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.entity.PraiseEntity;
import com.mireto.teacher.entity.PraiseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：作业表扬
 */
public class PraiseFragment extends Fragment {

    private View view;
    private Context mContext;
    private QuestionCommonActivity act;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private ListView lv_praise;
    private PraiseAdapter adapter;

    /**
     * Passed to the adapter when the adapter is built. The response handler clears and refills
     * this same list in place instead of swapping in a new one.
     */
    private List<PraiseEntity> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other activity type. act must be set here
        // because initView and initDatas call getHid() on it.
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView and the request run
        // only once and later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_hand_in_detail, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_hand_in_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("表扬");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        lv_praise = view.findViewById(R.id.edu_f_hand_in_listview);
        adapter = new PraiseAdapter(mContext, datas);
        // Uses the same homework id and type value 1 that initDatas sends with the request.
        adapter.init(act.getHid(), 1);
        lv_praise.setAdapter(adapter);
        initDatas();
        setClick();
    }

    private void initDatas() {
        // With no network a toast is shown and no request goes out. Nothing retries later, so the
        // list stays empty until the view is built again.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        params.put("homework_id", act.getHid());
        params.put("type", 1);
        OkGo.<PageModel<List<PraiseModel>>>post("https://www.edu-host.example/api/homeworkComment/getAllStudentsPraises")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new PageCallback<PageModel<List<PraiseModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<PraiseModel>>> response) {
                        // When checkError reports a problem, the handler returns before touching
                        // datas, leaving the old rows shown.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        List<PraiseModel> data = response.body().getList();
                        // A null list or a null getBePraised() throws inside this block. The catch
                        // only prints the exception, so datas can be left cleared or partly filled
                        // and setDatas is skipped.
                        try {
                            datas.clear();
                            for (PraiseModel model : data) {
                                MeInfo info = model.getBePraised();
                                float credit = model.getScore();
                                datas.add(new PraiseEntity(model.getId(), info.getId(), credit, info.getName()));
                            }
                            adapter.setDatas(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is handed to the activity with index 1.
                act.switchFragment(1);
            }
        });
    }
}
