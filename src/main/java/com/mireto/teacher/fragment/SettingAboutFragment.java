/*
 * Shows the About screen inside MeSettingActivity with the installed version name from
 * UpdateManager. When UpdateManager reports a non-empty newest version name, it shows both
 * versions and the check-and-update button, which starts UpdateManager's check. On return with
 * request code 20000 it retries the APK install and shows a long toast if that returns -1. The
 * back button switches the activity to fragment 1.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.teacher.activity.MeSettingActivity;

public class SettingAboutFragment extends Fragment {

    private View view;

    private Context mContext;

    private ImageView imv_back;

    private TextView tvVersion;
    
    private Button btnCheckAndUpdate;

    private MeSettingActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be MeSettingActivity, or this cast throws.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates once and reuses the view, so the version text is computed only on the first
        // creation.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_setting_about, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_set_about_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("关于");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tvVersion = (TextView) view.findViewById(R.id.edu_f_set_version_code);
        String currentVersion = UpdateManager.getVersionName(mContext);
        btnCheckAndUpdate = view.findViewById(R.id.btn_check_and_update);
        String newestVersion = UpdateManager.getNewestVersionName(mContext);
        // A null or empty newest name shows only the current version, and GONE removes the button
        // from the layout.
        if (!TextUtils.isEmpty(newestVersion)) {
            tvVersion.setText("当前版本：" + currentVersion + "  最新版本：" + newestVersion);
            btnCheckAndUpdate.setVisibility(View.VISIBLE);
        } else {
            tvVersion.setText("当前版本：" + currentVersion);
            btnCheckAndUpdate.setVisibility(View.GONE);
        }
        setClick();
    }
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        btnCheckAndUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update flow is handed entirely to the UpdateManager singleton with this
                // context.
                UpdateManager.getInstance().startCheck(mContext);
            }
        });
    }
    /**
     * resultCode is ignored, so the install is retried whenever request code 20000 returns,
     * whether or not the setting was changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 安装未知来源应用的权限设置页返回
        if (requestCode == 20000) {
            int suc = UpdateManager.getInstance().installApk(mContext);
            // Only -1 shows the message; any other return value shows nothing here.
            if (-1 == suc) {
                BetterToastUtil.showLongToast(mContext,"安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
            }
        }
    }
}
