/*
 * Feedback screen: the user types a comment and submits it by POST. The request carries the user
 * id stored in preferences, a fixed type and the app version. When the reply parses, the input is
 * cleared, the host switches to its fragment at index 1, and a FeedBackEvent carrying "refresh" is
 * posted on EventBus. The header's right text also switches to index 1 and hides the red dot,
 * whose first visibility comes from setNewVis. A further button opens a new ManagerComActivity
 * with extras naming a list fragment. The soft keyboard is hidden when the fragment is hidden or
 * shown, on back, on switching and on submitting.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.MaFeedBack;
import com.mireto.parent.entity.FeedBackEvent;
import com.mireto.teacher.callback.EduCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 联系客服、提交意见反馈
 */
public class MaPBFragment extends Fragment {
    /**
     * The cast throws ClassCastException unless the host is a ManagerComActivity, whose
     * switchFragment and finish are used below.
     */
    private ManagerComActivity act;
    private Context mContext;
    private View view;
    private TextView tv_title, tv_submit, tv_register, tv_right;
    private EditText edtiText;
    private ImageView imv_back;
    /**
     * Read only in initView, so setNewVis has effect only when called before the view is first
     * built.
     */
    private boolean show_new_fragment;
    private ImageView red_message;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ManagerComActivity) getActivity();
        mContext = context;
    }

    /**
     * Runs both when the host hides this fragment and when it shows it again, and the keyboard is
     * dismissed in either case.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        softKeyBorad();
    }

    /**
     * edtiText must already be assigned by initView; the window token of the input field is what
     * the keyboard is dismissed from.
     */
    private void softKeyBorad() {
        InputMethodManager imm = (InputMethodManager) edtiText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtiText.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view keeps the typed text and the dot state when the view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_suggest_pb, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_pb_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        red_message = (ImageView) ll_headview.findViewById(R.id.red_message);
        if (show_new_fragment) {
            red_message.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the dot's space in the header, unlike GONE.
            red_message.setVisibility(View.INVISIBLE);
        }
        tv_right.setText("反馈记录");
        tv_title.setText("联系客服");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        edtiText = (EditText) view.findViewById(R.id.edu_f_exam_pb_et);
        tv_submit = (TextView) view.findViewById(R.id.edu_btn_submit);
        tv_register = (TextView) view.findViewById(R.id.edu_btn_submit_tv_register);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        edtiText.setHint("输入您的宝贵意见");
        TextView tv_notice = (TextView) view.findViewById(R.id.edu_f_tv_notice);
        tv_notice.setText("微信公众号：示例服务号\n" +
                "热线电话：400-000-0000或010-00000000/00000001");

        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                softKeyBorad();
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softKeyBorad();
                // This uses the same index-1 target that a successful submit switches to, and
                // opening it hides the dot.
                act.switchFragment(1);
                red_message.setVisibility(View.INVISIBLE);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softKeyBorad();
                // Nothing is sent for empty input; the text is trimmed before this check.
                String content = edtiText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                sendSuggestion(content);
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a separate activity instance; the "fragment" and "flag" extras are read
                // by ManagerComActivity.
                Intent intent = new Intent(act, ManagerComActivity.class);
                intent.putExtra("fragment", "MaSugNormalListFragment");
                intent.putExtra("flag", true);
                mContext.startActivity(intent);
            }
        });
    }

    private void sendSuggestion(String content) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu.example/api/feedback/send";
        HttpParams params = new HttpParams();
        // The user id comes from preferences under "userId", and the content is the trimmed text.
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("content", content);
        params.put("type", 2);
        params.put("version", PointUtils.getVersionNum(mContext));
        // NO_CACHE ensures each submit reaches the server instead of being answered from a cache.
        PostRequest request = OkGo.post(url).cacheMode(CacheMode.NO_CACHE);
        request.params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                //请求成功
                String body = response.body();
                boolean checkError = ConnectUtil.checkError(mContext, body, false);
                // When checkError reports true, the text is kept and the screen stays as it is.
                if (checkError) {
                    return;
                }
                MaFeedBack bean = Convert.fromJson(body, MaFeedBack.class);
                // If parsing yields null, nothing happens: no toast is shown and the typed text
                // remains.
                if (bean != null) {
                    ToastUtil.showShortToast("提交成功，感谢您的宝贵意见！");
                    // The null check guards against the callback arriving when the input field is
                    // not assigned.
                    if (edtiText != null) {
                        edtiText.setText("");
                    }
                    act.switchFragment(1);
                    // Posted after the switch, so subscribers get "refresh" once the target
                    // fragment is in front.
                    EventBus.getDefault().post(new FeedBackEvent("refresh"));
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On failure the typed text is kept, so the user can submit again without
                // retyping.
                ToastUtil.showShortToast("提交失败");
            }
        });
    }

    /**
     * Only stores the flag; initView applies it when the view is first built.
     */
    public void setNewVis(boolean show) {
        show_new_fragment = show;
    }
}
