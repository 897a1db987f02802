/*
 * Lists the teacher's classes for an exam and passes the checked ones to the host
 * ExamPublicCommonActivity. On first view it fetches classes for the stored userId, removes
 * duplicate class ids and pre-checks the class stored under DefaultClass. The result is shown
 * through ExamPClassAdapter, which shares the datas list. Confirm copies every checked entry into
 * the activity's exam entity and calls switchFragment(1); back calls switchFragment(1) without
 * saving.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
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
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.adapter.ExamPClassAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.ChangeClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试班级选择
 */
public class ExamPClassFragment extends Fragment{
    /**
     * Kept so the list and its request are created only on the first onCreateView.
     */
    private View view;
    private Context mContext;
    private ExamPublicCommonActivity act;

    private ImageView imv_back;
    private TextView tv_right;
    private ListView listView;

    private ExamPClassAdapter adapter;
    private List<ChangeClassEntity> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast in onAttach, so attaching to any other activity throws a ClassCastException.
        act=(ExamPublicCommonActivity) getActivity();
        mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_pclass, container, false);
            initView();
        }
        return view;
    }

    /**
     * 初始化参数
     */
    private void initView(){
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_pclass_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("考试班级");
        tv_right.setText("确定");
        imv_back=ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        listView=view.findViewById(R.id.edu_f_exam_pclass_listview);
        adapter=new ExamPClassAdapter(mContext,datas);
        listView.setAdapter(adapter);

        initDatas();
        setClick();
    }

    /**
     * 获取班级列表
     */
    private void initDatas(){
        // Without a network connection or a stored userId, the list stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = "https://www.edu-platform.example/api/teacher/getClasses?id=" + userId;
        GetRequest<String> request = OkGo.get(url);
        request.cacheKey("ChangeClassFragment_class"
                + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                List<ChangeClassEntity> rawdata = Convert.jsonToList(json,ChangeClassEntity[].class);
                dealData(rawdata);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                // A cached response, if delivered, goes through the same parsing and
                // de-duplication as a network response.
                onSuccess(response);
            }
        });
    }

    /**
     * 班级去重并标记默认班级
     */
    private void dealData(List<ChangeClassEntity> rawdata) {
        // Works on a copy so removals do not touch the parsed list.
        List<ChangeClassEntity> data=new ArrayList<>();
        data.addAll(rawdata);
        String classid = SharedPreferencesUtil.getString(mContext, "DefaultClass");
        if(!data.isEmpty()){
            // Keeps the first occurrence of each class id by scanning backwards from the end, so
            // removals never shift indices still to be visited. For example, ids A,B,A,C,B become
            // A,B,C,B after i=0 and A,B,C after i=1.
            for (int i = 0; i < data.size() - 1; i++) {
                for (int j = data.size() - 1; j > i; j--) {
                    if (data.get(j).getClassId().equals(data.get(i).getClassId())) {
                        data.remove(j);
                    }
                }
                // The outer loop stops before the last element, so the default class is checked
                // here for every element except the last.
                if (TextUtils.equals(classid, data.get(i).getClassId())) {
                    data.get(i).setCheck(true);
                }
            }
            // Covers the last element, which the loop above never reaches.
            int last = data.size() - 1;
            if (TextUtils.equals(classid, data.get(last).getClassId())) {
                data.get(last).setCheck(true);
            }
        }
        // Refilled in place because the adapter holds this same list instance.
        datas.clear();
        datas.addAll(data);
        adapter.setDatas(datas);
    }

    /**
     * 点击事件
     */
    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list may be empty; it is still stored, replacing any earlier class choice on
                // the exam entity.
                List<ChangeClassEntity>list=new ArrayList<>();
                for(ChangeClassEntity entity:datas){
                    if(entity.isCheck()){
                        list.add(entity);
                    }
                }
                act.getExamPublicEntity().setEPClass(list);
                act.switchFragment(1);
            }
        });
    }
}
