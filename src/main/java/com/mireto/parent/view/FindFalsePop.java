/*
 * Full-screen popup with a text box for reporting a mistake in a question to the server. The
 * caller sets a ShareEntity with setTarget; the send button takes that entity's question id and
 * the trimmed text, starts an asynchronous POST and closes the popup without waiting, so the
 * result arrives later as a toast. While shown, the activity window is dimmed to 0.7 alpha, and
 * dismiss() or the dismiss listener restores it to 1.0. Tapping the outer spacer view also closes
 * it.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.teacher.callback.EduCallback;

public class FindFalsePop {

    private PopupWindow popWind;

    private View contentView, view;
    private LayoutInflater inflater;
    private int screenWidth;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private EditText et_input;
    private TextView tv_send;

    private ShareEntity target;

    public FindFalsePop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_find_false_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;

        initViews();
        initPopWindow();
    }

    private void initViews() {

        view = contentView.findViewById(R.id.edu_v_space_outside);
        et_input = (EditText) contentView.findViewById(R.id.edu_f_public_et_content);
        tv_send = (TextView) contentView.findViewById(R.id.edu_f_public_tv_submit);
        view = contentView.findViewById(R.id.edu_v_space_outside);

        setClick();
    }

    private void setClick() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismiss() so the keyboard is hidden and the dimming undone.
                dismiss();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent without a target, a non-empty trimmed message and a non-empty
                // question id; in those cases the popup also stays open.
                if (target == null) {
                    return;
                }
                String queId = target.getQuestionId();
                String msg = et_input.getText().toString().trim();
                if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(queId)) {
                    AddError(msg, queId);

                    dismiss();
                }
            }
        });
    }

    private void AddError(String msg, String queId) {
        // With no network the request is skipped and only a connection-error toast is shown; the
        // popup still closes once this returns.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "https://www.edu-app.example/api/question/error/add";

        HttpParams params = new HttpParams();
        params.put("questionId", queId);
        params.put("content", msg);

        // No cache is used, so each tap posts a new report with questionId and content as request
        // parameters.
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        // When checkError reports an error, the handler stops here without a
                        // further toast of its own.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }

                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            // A parsed result with any status other than 200 shows nothing; only a
                            // body that cannot be parsed shows the failure toast.
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("感谢您的纠正");
                            }
                        } else {
                            ToastUtil.showShortToast("请求失败");
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The base EduCallback error handling runs first, then the generic failure
                        // toast.
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }


    private void initPopWindow() {
        popWind = new PopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setTouchable(true);
        popWind.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false means touches are not consumed here and reach the normal popup
                // handling.
                return false;
            }
        });
        popWind.setFocusable(true);
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);


        popWind.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setWidth(double width) {
        // Fraction of the screen width in pixels, truncated: 0.9 on a 1080 px screen gives 972.
        int w = (int) (width * screenWidth);
        popWind.setWidth(w);
    }

    public void showAsDropDown(View v) {
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Pinned to the bottom of the window that holds v, with the rise-from-bottom animation set
        // in initPopWindow.
        popWind.showAtLocation(v, Gravity.BOTTOM,
                0, 0);
    }

    public void dismiss() {
        // The keyboard is hidden first, while et_input is still in the showing window.
        SoftInputUtil.hideSoftInput(act, et_input);
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setTarget(ShareEntity target) {
        this.target = target;
    }

}
