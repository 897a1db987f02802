/*
 * Parent branch screen of registration: back returns to the role choice at step 1, and the two
 * buttons go on to step 4 or step 2, all through RegisterActivity.switchFragment.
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
 * 家长注册第 3 步：孩子已有账号时去验证孩子账号（第 4 步），没有账号时先注册学生（第 2 步）
 */
public class RegisterPGWayFragment extends Fragment {

    private View view;
    private RegisterActivity act;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RegisterActivity; the cast fails for any other activity.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_pg_way, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_pg_way_head);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the role-choice screen, back here goes to step 1 rather than finishing
                // the activity.
                act.switchFragment(1);
            }
        });
        view.findViewById(R.id.edu_f_register_pg_way_has).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(4);
            }
        });
        view.findViewById(R.id.edu_f_register_pg_way_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 2 is the same student registration screen that the role choice opens for
                // students.
                act.switchFragment(2);
            }
        });
    }
}
