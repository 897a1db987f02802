/*
 * Role-choice screen of registration: its buttons only pass step numbers to
 * RegisterActivity.switchFragment, and back closes the whole activity instead of going to an
 * earlier step.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mireto.R;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 注册第一步：选择身份。学生进入第 2 步，家长进入第 3 步，老师进入第 8 步
 */
public class RegisterGeneralFragment extends Fragment {

    private View view;
    private RegisterActivity act;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires this fragment to be attached to a RegisterActivity; any other host
        // throws ClassCastException here.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused, so the click listeners are attached only once
        // even if the fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_role, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_role_head);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the first step and has no earlier screen, so back finishes the activity.
                act.finish();
            }
        });
        view.findViewById(R.id.edu_f_register_role_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(2);
            }
        });
        view.findViewById(R.id.edu_f_register_role_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });
        view.findViewById(R.id.edu_f_register_role_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(8);
            }
        });
    }
}
