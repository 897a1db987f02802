/*
 * Shows the class-management menu: a header with a back button and three rows, for the default
 * class, member management and approval information, each opening another fragment of the host
 * MeCommonActivity. The default-class row shows the stored default class name with its class code.
 * It is set once in initView and refreshed in onHiddenChanged whenever the stored name differs
 * from the cached DefaultClassName. Both paths go through defaultClassLabel, so the label format
 * stays the same.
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
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.MeCommonActivity;

/**
 * 班级管理常规界面
 */
public class ClassManageGeralFragment extends Fragment {
    private Context mContext;
    private View view;
    private MeCommonActivity act;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private LinearLayout ll_default;
    private LinearLayout ll_Manager;
    private LinearLayout ll_Apply;
    private TextView tv_default;
    private TextView tv_right;

    /**
     * Last default class name shown; onHiddenChanged compares against it and skips the update when
     * the name is unchanged.
     */
    private String DefaultClassName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires MeCommonActivity as host and throws ClassCastException otherwise.
        this.act = (MeCommonActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment becomes visible again, picking up a default class name
        // stored while it was hidden.
        if (!hidden) {
            //是否变更默认班级
            String name = SharedPreferencesUtil.getString(mContext, "DefaultClassName");
            // tv_default is null until onCreateView has run, and this callback can come earlier.
            // Here the label gets the name with the class code, in the same form as initView.
            if (!TextUtils.equals(name, DefaultClassName) && tv_default != null) {
                DefaultClassName = name;
                tv_default.setText(defaultClassLabel(name));
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept, so initView and the click wiring run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_class_manage_geral, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_class_manage_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("班级管理");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        ll_default = view.findViewById(R.id.edu_f_ep_default);
        // initText returns the right-hand value view of each row; only the default row's is kept,
        // for the class label.
        tv_default = initText(ll_default, "默认班级");
        ll_Manager = view.findViewById(R.id.edu_f_ep_classManager);
        initText(ll_Manager, "成员管理");
        ll_Apply = view.findViewById(R.id.edu_f_ep_classApply);
        initText(ll_Apply, "审批信息");

        //显示当前默认
        DefaultClassName = SharedPreferencesUtil.getString(mContext, "DefaultClassName");
        // DefaultClassName is recorded even when empty, and an empty name leaves the layout's own
        // text in place; onHiddenChanged later updates only when a different name appears.
        if (!TextUtils.isEmpty(DefaultClassName)) {
            tv_default.setText(defaultClassLabel(DefaultClassName));
        }
        setClick();
    }

    /**
     * Each row layout holds a left label and a right content view under the same ids; this sets
     * the label and returns the content view for the caller to fill.
     */
    private TextView initText(LinearLayout layout, String text) {
        TextView tv_left = layout.findViewById(R.id.edu_v_tv_left);
        tv_left.setText(text);

        TextView tv_right = layout.findViewById(R.id.edu_v_tv_content);

        return tv_right;
    }

    /** "name(班级码：oid)", or the name itself when it is empty. */
    private String defaultClassLabel(String name) {
        // Example: name 一班 with stored oid 1024 gives 一班(班级码：1024). The oid is read at call time,
        // so it reflects the value stored then.
        return TextUtils.isEmpty(name) ? name
                : name + "(班级码：" + SharedPreferencesUtil.getString(mContext, "DefaultClassOid") + ")";
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the host activity.
                act.finish();
            }
        });
        // Each row asks the host to switch to a fragment by index: 2 for the default row, 9 for
        // approvals, 4 for members.
        ll_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(2);
            }
        });
        ll_Apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(9);
            }
        });
        ll_Manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(4);
            }
        });
    }
}
