/*
 * Builds the settings screen inside MeSettingActivity. onCreateView inflates the layout once, and
 * initView fills each row from stored preferences: expiry date, new-version marker, role and
 * eye-protection flag. setClick then wires the rows. Most rows hand navigation back to the host
 * through act.switchFragment with a page index, while the expiry, FAQ and privacy rows open
 * WXPayActivity, ManagerComActivity or an AgreementPop directly. The eye-protection switch stores
 * an inverted flag, babykeepFlag, which holds true when the mode is off. onAttach must have run
 * before initView, because the rows use mContext and act.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.WXPayActivity;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.LogUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.AgreementPop;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.teacher.activity.MeSettingActivity;

/**
 * 个人设置
 */
public class MeSettingFragment extends Fragment {
    /**
     * Cached root view, so the hierarchy and its listeners are built only on the first
     * onCreateView call.
     */
    private View view;
    private Context mContext;
    private MeSettingActivity act;

    private ImageView imv_back;
    private LinearLayout ll_account;
    private LinearLayout ll_about;
    private LinearLayout ll_notice;
    private LinearLayout ll_theme;
    private LinearLayout ll_expire;
    private LinearLayout ll_cancle;
    private LinearLayout ll_normal;
    private LinearLayout ll_yinsi;
    private LinearLayout ll_babykeep;
    private TextView tv_exit;
    private TextView tv_new;
    private Switch type_switch;

    private AgreementPop agreePop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only MeSettingActivity can host this fragment; any other host throws
        // ClassCastException at attach time.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while view is null keeps initView from running twice; later calls return
        // the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_setting, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_me_setting_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("设置");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        String expiredate = SharedPreferencesUtil.getString(mContext, "expiredDate");

        // Each row shares one layout; the right-hand text is empty for every row except the expiry
        // row.
        ll_account=initLinearLayout(R.id.edu_f_me_setting_account, "账号与安全", "");
        ll_notice=initLinearLayout(R.id.edu_f_me_setting_notice, "新消息通知", "");
        ll_theme=initLinearLayout(R.id.edu_f_me_setting_theme, "主题", "");
        // Passing false keeps the arrow visible, just like the three-argument overload; the right
        // side shows the stored expiry date string.
        ll_expire=initLinearLayout(R.id.edu_f_me_setting_expire, "账号有效期", expiredate,false);
        ll_cancle=initLinearLayout(R.id.edu_f_me_setting_cancle, "注销账号", "");
        // The cancel and FAQ rows are still built so setClick can attach their listeners, but they
        // start hidden.
        ll_cancle.setVisibility(View.GONE);
        ll_normal=initLinearLayout(R.id.edu_f_me_setting_normal, "常见问题", "");
        ll_normal.setVisibility(View.GONE);
        ll_yinsi=initLinearLayout(R.id.edu_f_me_setting_yinsi, "隐私政策和用户协议", "");
        // Built with the activity so that showAtLocation can later anchor it on that activity's
        // decor view.
        agreePop = new AgreementPop(act);

        ll_about = (LinearLayout) view.findViewById(R.id.edu_f_me_setting_about);
        ll_babykeep = (LinearLayout) view.findViewById(R.id.edu_f_me_setting_babykeep);
        tv_new=(TextView)ll_about.findViewById(R.id.edu_v_tv_setting_new);
        type_switch = (Switch) view.findViewById(R.id.edu_f_babykeep_switch);

        // Any value other than "hasNew", including a missing key, hides the new-version marker;
        // the "currentNew" branch and the final branch do the same thing.
        String string = SharedPreferencesUtil.getString(mContext, "VersionNew");
        if (TextUtils.equals(string,"hasNew")){
            tv_new.setVisibility(View.VISIBLE);
        }else if(TextUtils.equals(string,"currentNew")){
            tv_new.setVisibility(View.GONE);
        }else {
            tv_new.setVisibility(View.GONE);
        }

        ll_theme.setVisibility(View.GONE);   //隐藏这两个
        ll_notice.setVisibility(View.GONE);


        String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
        // babykeepFlag is inverted: a stored true means the user turned eye-protection off, so the
        // switch shows unchecked.
        boolean nobabyflag = SharedPreferencesUtil.getBoolean(mContext, "babykeepFlag");
        if (TextUtils.equals(auth,"ROLE_STUDENT")){								//是学生登录的才显示该设置项
            ll_babykeep.setVisibility(View.VISIBLE);
            // The checked state is restored before setClick attaches the listener, so restoring it
            // neither writes the preference back nor shows a toast.
            if (nobabyflag){
                type_switch.setChecked(false);
            }else {
                type_switch.setChecked(true);
            }
        }else{
            ll_babykeep.setVisibility(View.GONE);
        }

        tv_exit = (TextView) view.findViewById(R.id.edu_f_me_setting_exit);

        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page indices are interpreted by MeSettingActivity.switchFragment;
                // ModifyPwdFragment uses the same index 2 to come back to this account page.
                act.switchFragment(2);        //账号与安全
            }
        });

        type_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogUtil.w("type_switch   "+isChecked);
                if (isChecked){
                    // A checked switch stores false and an unchecked one stores true, which
                    // matches the inverted reading in initView.
                    SharedPreferencesUtil.putBoolean(mContext,"babykeepFlag",false);			//保存护眼模式开关
                    ToastUtil.showShortToast("已开启护眼模式，一个小时后会提醒注意休息");
                }else{
                    SharedPreferencesUtil.putBoolean(mContext,"babykeepFlag",true);
                    ToastUtil.showShortToast("已关闭护眼模式");
                }
            }
        });

        ll_expire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WXPayActivity.class);
                // Exactly one extra is set: "overdue" for any role other than ROLE_STUDENT,
                // including a missing role, and "isstudent" for students.
                if (!TextUtils.equals(SharedPreferencesUtil.getString(mContext, "ROLE"), "ROLE_STUDENT")) {
                    intent.putExtra("overdue", true);
                }else {
                    intent.putExtra("isstudent",true);
                }
                mContext.startActivity(intent);
            }
        });

        ll_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target activity receives a fragment name and a boolean flag as extras.
                Intent intent = new Intent(act, ManagerComActivity.class);
                intent.putExtra("fragment", "MaSugNormalListFragment");
                intent.putExtra("flag",true);
                mContext.startActivity(intent);
            }
        });

        ll_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement popup is anchored on the host activity's decor view.
                agreePop.showAtLocation(act.getWindow().getDecorView());
            }
        });

        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(4);        //新消息通知
            }
        });

        ll_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(6);        //我的主题
            }
        });

        ll_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 9 opens the cancel-account page, though the row that triggers it is hidden
                // in initView.
                act.switchFragment(9);
            }
        });

        ll_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(5);
            }
        });

        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out is delegated entirely to PointUtils.backToPoint.
                PointUtils.backToPoint(mContext);
            }
        });
    }

    /**
     * Convenience overload that always keeps the arrow visible.
     */
    private LinearLayout initLinearLayout(int layout, String left, String right) {
        return initLinearLayout(layout, left, right, false);
    }

    /**
     * Looks up a row by id, writes the left label and the grey right-hand text, and toggles the
     * arrow. When hidden is true, the arrow is removed and the right text gets 15dp of end padding
     * converted to pixels, so it does not touch the edge; otherwise the arrow shows and the
     * padding is zero. Every row layout must contain edu_v_tv_left, edu_v_tv_content and
     * edu_v_imv_arrowright.
     */
    private LinearLayout initLinearLayout(int layout, String left, String right, boolean hidden) {
        LinearLayout ll = (LinearLayout) this.view.findViewById(layout);
        TextView tv_left = (TextView) ll.findViewById(R.id.edu_v_tv_left);
        TextView tv_right = (TextView) ll.findViewById(R.id.edu_v_tv_content);
        ImageView imv = (ImageView) ll.findViewById(R.id.edu_v_imv_arrowright);
        tv_right.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
        tv_left.setText(left);
        tv_right.setText(right);
        if (hidden) {
            imv.setVisibility(View.GONE);
            tv_right.setPadding(0, 0, DensityUtil.dip2px(mContext, 15.0F), 0);
        } else {
            imv.setVisibility(View.VISIBLE);
            tv_right.setPadding(0, 0, 0, 0);
        }
        return ll;
    }
}
