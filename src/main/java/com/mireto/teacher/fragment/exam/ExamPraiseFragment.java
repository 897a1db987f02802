/*
 * Lists the students praised for the exam held by the hosting ExamDetailCommonActivity. When the
 * view is first created, the adapter is initialised with the exam id and type 2. A POST with the
 * same pair then fetches the praise records. Each record is flattened into a PraiseEntity of the
 * record id, the praised student's id, the score and the name, and the list is passed to the
 * adapter. The back button returns through switchFragment(1).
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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.adapter.PraiseAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.entity.PraiseEntity;
import com.mireto.teacher.entity.PraiseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试-表扬
 */

public class ExamPraiseFragment extends Fragment {
    private Context mContext;

    private ExamDetailCommonActivity act;

    private LinearLayout ll_headview;

    private PraiseAdapter adapter;

    private ListView lv_praise;

    private ImageView imv_back;

    /**
     * This list is shared with the adapter and cleared and refilled by each successful response.
     */
    private List<PraiseEntity> datas = new ArrayList<>();

    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to ExamDetailCommonActivity, which supplies the exam id and
        // the fragment switching.
        act = (ExamDetailCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // The hand-in detail layout is reused here, so the header and list ids below come from
            // that layout. The view is cached, so loading runs once per instance.
            view = inflater.inflate(R.layout.tea_f_hand_in_detail, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_hand_in_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("表扬");

        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        //表扬列表
        lv_praise = (ListView) view.findViewById(R.id.edu_f_hand_in_listview);
        adapter = new PraiseAdapter(mContext, datas);
        // The adapter receives the same exam id and type value 2 that the request sends below.
        adapter.init(act.getEid(),2);
        lv_praise.setAdapter(adapter);
        initDatas();
        //点击事件
        setClick();
    }

    private void initDatas(){
        // Without a network, a toast is shown and no request is made, so the list stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params=new HttpParams();
        // The exam id is sent under the homework_id parameter, with type 2.
        params.put("homework_id",act.getEid());
        params.put("type",2);
        PostRequest<PageModel<List<PraiseModel>>> request = OkGo
                .<PageModel<List<PraiseModel>>>post("https://www.edu-service.example/api/homeworkComment/getAllStudentsPraises")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new PageCallback<PageModel<List<PraiseModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<PraiseModel>>> response) {
                // When checkError reports a failure, the callback returns and datas is left
                // untouched.
                if (ConnectUtil.checkError(mContext, response.body(), "")) {
                    return;
                }
                List<PraiseModel> list=response.body().getList();
                // If mapping throws, for example from a null list or a null praised student, the
                // trace is printed and adapter.setDatas is not reached.
                try {
                    datas.clear();
                    MeInfo meInfo;
                    float score;
                    for (PraiseModel model:list) {
                        meInfo = model.getBePraised();
                        score = model.getScore();
                        // Each entity takes the praise record's id, the praised student's id, the
                        // score and the student's name.
                        datas.add(new PraiseEntity(model.getId(), meInfo.getId(), score, meInfo.getName()));
                    }
                    adapter.setDatas(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to fragment 1 without changing anything.
                act.switchFragment(1);
            }
        });
    }
}
