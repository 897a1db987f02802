/*
 * Theme picker with two rows, default and eye-care, stored per user as an int index under userId +
 * "_EduTheme". initView reads the stored index to mark the checked row and fills MeSexAdapter. A
 * click marks only the chosen row, saves its position as the new index and writes it to the
 * application's theme field so the running app sees it at once.
 */
package com.mireto.teacher.fragment;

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

import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.adapter.MeSexAdapter;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的主题：所选序号按用户保存在 userId + "_EduTheme"，各页面启动时读取
 */
public class SettingThemeFragment extends Fragment {

    private View view;
    private Context mContext;
    private MeSettingActivity act;
    private List<CheckEntity> datas = new ArrayList<>();
    private MeSexAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is cached, initView fills datas only once; otherwise the two rows would
        // be added again.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("主题");
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });

        final String key = SharedPreferencesUtil.getString(mContext, "userId") + "_EduTheme";
        // The stored index decides which row starts checked; it is read once, when the view is
        // built.
        int theme = SharedPreferencesUtil.getInt(mContext, key);
        // Any value of 0 or below checks the default row, so an unset or negative index still
        // shows a selection.
        datas.add(new CheckEntity("默认主题", theme <= 0));
        // Only exactly 1 checks the eye-care row; a stored value of 2 or more leaves both rows
        // unchecked.
        datas.add(new CheckEntity("护眼主题", theme == 1));
        ListView listView = (ListView) view.findViewById(R.id.tea_f_list_listview);
        adapter = new MeSexAdapter(mContext, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every row before checking the clicked one keeps the choice single, like
                // a radio group.
                for (CheckEntity entity : datas) {
                    entity.setCheck(false);
                }
                datas.get(position).setCheck(true);
                adapter.setDatas(datas);
                // The list position is the stored index, so 0 means default and 1 eye-care;
                // reordering the rows would change what old saved values mean.
                SharedPreferencesUtil.putInt(mContext, key, position);
                ((MyApplication) act.getApplication()).theme = position;
                ToastUtil.showShortToast("设置成功");
            }
        });
    }
}
