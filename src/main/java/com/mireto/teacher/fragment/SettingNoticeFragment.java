/*
 * Shows one switch for receiving new-message notifications and saves its state per user under
 * userId + "_EduNoticeOff". initView hides the shared layout's list, inflates a switch row and
 * inserts it into the root, and loads the switch state once when the view is built, with no reload
 * when the fragment is shown again. The stored flag means "off", so the switch always shows, and
 * saves, the inverse of it.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.MeSettingActivity;

/**
 * 新消息通知：开关按用户保存在 userId + "_EduNoticeOff"（关闭时为 true）
 */
public class SettingNoticeFragment extends Fragment {

    private View view;
    private Context mContext;
    private MeSettingActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("新消息通知");
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });

        // The common list layout is reused, but its list is hidden because this page has one fixed
        // row.
        view.findViewById(R.id.tea_f_list_listview).setVisibility(View.GONE);
        // This cast requires the root of tea_f_common_list to be a LinearLayout; any other root
        // type throws ClassCastException.
        LinearLayout root = (LinearLayout) view;
        View row = LayoutInflater.from(mContext).inflate(R.layout.tea_i_setting_switch, root, false);
        ((TextView) row.findViewById(R.id.tea_i_setting_name)).setText("接收新消息通知");
        Switch sw = (Switch) row.findViewById(R.id.tea_i_setting_switch);
        // The key includes the userId, so each account on the device keeps its own setting.
        final String key = SharedPreferencesUtil.getString(mContext, "userId") + "_EduNoticeOff";
        // The switch is checked when the stored off flag is false.
        sw.setChecked(!SharedPreferencesUtil.getBoolean(mContext, key));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saving !isChecked keeps the inverse: turning the switch on writes false and
                // turning it off writes true.
                SharedPreferencesUtil.putBoolean(mContext, key, !isChecked);
            }
        });
        // Index 1 places the row right after the root's first child instead of at the end.
        root.addView(row, 1);
    }
}
