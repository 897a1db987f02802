/*
 * Confirms a login started by scanning a code. When the view is built it reads the "param" extra
 * from the host activity's intent. The submit button sends a GET request with that value appended
 * to the confirmation path. A response with status 0 shows a toast and finishes the activity. Back
 * simply finishes the activity.
 */
package com.mireto.teacher.fragment.teach;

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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;

public class ScanFragment extends Fragment {

    /**
     * Set in onAttach. confirmLogin and the request callbacks use it for resources and error
     * checks.
     */
    private Context mContext;
    private View view;
    private TeachActivity act;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_submit;

    //param
    private String param;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // A host that is not a TeachActivity makes this cast throw.
        act = (TeachActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so initView and its listener setup run only on the first
        // onCreateView.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_scan, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_scan_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        // The header title is deliberately left blank on this screen.
        tv_title.setText("");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_submit = view.findViewById(R.id.edu_f_sacn_login);
        param = act.getDataIntent().getStringExtra("param");
        setClick();
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the scan confirmation by closing the whole host activity, not just this
                // fragment.
                act.finish();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogin();
            }
        });
    }

    /**
     * 确认登录
     */
    private void confirmLogin() {
        // With no network a toast is shown and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // A missing or empty param ends the attempt silently, with no message to the user.
        if (TextUtils.isEmpty(param)) {
            return;
        }

        String loginUrl = "https://www.edu-platform.example/userauth/scanConfirm/" + param;
        // NO_CACHE makes every tap send a fresh confirmation request.
        OkGo.<String>get(loginUrl)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonMsg = response.body();
                        // When ConnectUtil.checkError returns true, the response is dropped
                        // without parsing.
                        boolean checkResult = ConnectUtil.checkError(mContext, jsonMsg, "");
                        if (checkResult) {
                            return;
                        }
                        CommonResult commonResult = Convert.fromJson(jsonMsg, CommonResult.class);
                        if (commonResult != null) {
                            // Only status 0 counts as success. Any other status, or a body that
                            // parses to null, leaves the screen as it is with no message.
                            if (commonResult.getStatus() == 0) {
                                ToastUtil.showShortToast("登陆成功");
                                act.finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The parent callback's error handling runs first, then a failure toast is
                        // shown.
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }
}
