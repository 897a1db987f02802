/*
 * Lets the teacher pick classes for an assignment inside HomeWorkCommonActivity. The first
 * creation of the view loads the classes for the stored userId, removes duplicates by classId,
 * pre-checks the stored DefaultClass and shows the result in HWPClassAdapter. Confirm writes the
 * checked entries into the activity's assignment model, posts RefreshAssignEvent(true) and
 * switches to fragment 1. The back button and onKeyDown leave without saving, and only onKeyDown
 * posts the event.
 */
package com.mireto.teacher.fragment;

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
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.RefreshAssignEvent;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.adapter.HWPClassAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.ChangeClassEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectClassFragment extends Fragment {

    private View view;

    private Context mContext;

    private ImageView imv_back;

    private TextView tv_right;

    private ListView listview;

    /**
     * 班级数据
     */
    private List<ChangeClassEntity> datas = new ArrayList<>();

    private HWPClassAdapter adapter;

    private HomeWorkCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be HomeWorkCommonActivity, or this cast throws.
        act = (HomeWorkCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_ptype, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_ptype_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("选择班级");
        tv_right.setText("确定");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        listview = (ListView) view.findViewById(R.id.edu_f_exam_ptype_listview);
        adapter = new HWPClassAdapter(mContext, datas);
        listview.setAdapter(adapter);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        // Runs only on the first inflate, so the classes are loaded once per fragment instance.
        initDatas();
        setClick();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String id = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored userId no request is made and the list stays empty.
        if (TextUtils.isEmpty(id))
            return;
        String url = "https://www.edu-platform.example/api/teacher/getClasses?id=" + id;
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                boolean isNG = ConnectUtil.checkError(mContext, result, "请求失败");
                if (isNG)
                    return;
                List<ChangeClassEntity> rawdata = Convert.jsonToList(result, ChangeClassEntity[].class);
                dealData(rawdata);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                BetterToastUtil.showToast(mContext, "请求失败");
            }
        });
    }

    /**
     * 处理数据
     *
     * @param rawdata 接口返回的班级列表
     */
    private void dealData(List<ChangeClassEntity> rawdata) {
        // Works on a copy, so the removals below do not touch the parsed list.
        List<ChangeClassEntity> data = new ArrayList<>();
        data.addAll(rawdata);
        String DefaultClass = SharedPreferencesUtil.getString(mContext, "DefaultClass");
        //首先删除掉重复的,类
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                // Scans from the end toward i so a removal never shifts an index not yet visited.
                // The first occurrence is kept: ids [A,B,A,C,B] become [A,B,C,B] after i=0 and
                // [A,B,C] after i=1.
                for (int j = data.size() - 1; j > i; j--) {
                    if (data.get(j).getClassId().equals(data.get(i).getClassId())) {
                        data.remove(j);
                    }
                }
                // Only sets the flag to true on the kept entry; flags that are already true are
                // never cleared here.
                if (TextUtils.equals(DefaultClass, data.get(i).getClassId())) {
                    data.get(i).setCheck(true);
                }
            }
        }
        // Clear and addAll keep the list instance shared with the adapter and the confirm handler.
        datas.clear();
        datas.addAll(data);
        adapter.setDatas(datas);
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the assignment model untouched and posts no event.
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is checked, an empty list is stored in the assignment model.
                List<ChangeClassEntity> list = new ArrayList<>();
                for (ChangeClassEntity cEntity : datas) {
                    if (cEntity.isCheck()) {
                        list.add(cEntity);
                    }
                }
                act.getAssignmentModel().setClase(list);
                EventBus.getDefault().post(new RefreshAssignEvent(true));
                act.switchFragment(1);
            }
        });
    }

    /**
     * Public exit path that posts the refresh event but does not save the current selection.
     */
    public void onKeyDown() {
        EventBus.getDefault().post(new RefreshAssignEvent(true));
        act.switchFragment(1);
    }


}
