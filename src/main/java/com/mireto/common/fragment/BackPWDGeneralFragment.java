/*
 * Collects the account phone number as the first step of password recovery inside BackPwdActivity,
 * which must host this fragment because onAttach casts to it. The view is inflated and wired once.
 * A text watcher keeps the next button greyed and disabled while the field is empty. Pressing next
 * trims the input and checks it with Validator.isMobile. A valid number makes the activity switch
 * to fragment 4 and stores the number there; an invalid one shows a toast and the user stays on
 * this step.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;

public class BackPWDGeneralFragment extends Fragment {

    private View view;

    private EditText et_account;

    private TextView tv_next;

    private ImageView imv_back;

    private BackPwdActivity act;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (BackPwdActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // hierarchy is returned and initView, with its listeners, runs only once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_backpwd_general, container, false);
            initView();
        }

        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("找回密码");

        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        et_account = (EditText) view.findViewById(R.id.edu_f_backpwd_general_et);

        tv_next = (TextView) view.findViewById(R.id.edu_f_backpwd_general_next);

        setClick();

        // setOnClickListener marks a view clickable, so this call must come after setClick for the
        // next button to start disabled until text is typed.
        tv_next.setClickable(false);
    }

    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptiness is tested on the raw text, so a field holding only spaces enables the
                // button; the click handler then trims the text and validates it.
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                } else {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str;
                if(TextUtils.isEmpty(et_account.getText().toString())){
                    return;
                }else {
                    str = et_account.getText().toString().trim();
                }
                // The activity receives the trimmed number, not the raw field text.
                if(Validator.isMobile(str)){
                    act.switchFragment(4);
                    act.setPhone(str);
                } else {
                    ToastUtil.showShortToast("请输入正确手机号码");
                }
            }
        });

    }
}
