/*
 * Shows a full-screen comment input over the activity. showAtLocation places it at the bottom and
 * raises the keyboard. The send button, or the keyboard's send or Enter action, passes the text to
 * replyCallBack; callBack only receives the keyboard height when the keyboard appears. When the
 * keyboard hides, the popup closes. setTarget sets the hint to either a general prompt or a reply
 * prompt naming the target.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.teacher.callback.TextCallBackListener;

public class SpaceInputPop {
    private PopupWindow popWind;
    private EditText et_input;
    /**
     * Receives the soft keyboard height each time it is shown, not typed text.
     */
    private TextCallBackListener callBack;
    /**
     * Receives the trimmed comment text.
     */
    private TextCallBackListener replyCallBack;
    private TextView tv_send;

    private View view;

    private View contentView;
    private Activity act;
    private LayoutInflater inflater;
    private Context mContext;
    private int screenWidth;
    private String target;
    private WindowManager.LayoutParams lp;
    /**
     * Time of the last accepted keyboard send, used for the 2000 ms debounce.
     */
    private long lastClickTime = 0L;

    public SpaceInputPop(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        this.lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_space_input, null);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        et_input = (EditText) contentView.findViewById(R.id.edu_f_me_contact_msg);
        tv_send = (TextView) contentView.findViewById(R.id.edu_f_me_contact_send);
        view = (View) contentView.findViewById(R.id.edu_v_space_outside);

        setClick();
    }

    private void setClick() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发表评论
                String msg = et_input.getText().toString().trim();
                // Blank or whitespace-only input does nothing and keeps the popup open; otherwise
                // the text is sent, the field cleared and the popup closed. This path has no
                // debounce.
                if (!TextUtils.isEmpty(msg)) {
                    if (replyCallBack != null)
                        replyCallBack.onSuccess(msg);
                    et_input.setText("");
                    dismiss();

                }
            }
        });

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send action or an Enter key event; event is null for plain IME
                // actions, which is why it is checked.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    long currentTime = System.currentTimeMillis();
                    // For example, a second send 1500 ms after the last accepted one is consumed
                    // without sending; one at 2000 ms or later goes through.
                    if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
                        return true;
                    }
                    lastClickTime = currentTime;
                    //发表评论
                    String msg = et_input.getText().toString().trim();
                    // Unlike the send button, this path does not clear the text. If the keyboard
                    // listener reports the hide, keyBoardHide then closes the popup.
                    if(!TextUtils.isEmpty(msg)){
                        if(replyCallBack!=null)
                            replyCallBack.onSuccess(msg);
                        SoftInputUtil.hideSoftInput(mContext, et_input);
                    }
                    // Returns true for every send or Enter, even with empty text, so the editor
                    // does not run its default action.
                    return true;
                }
                return false;
            }
        });

        SoftKeyBoardListener.setListener(act,new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if(callBack!=null)
                    callBack.onSuccess(height);
            }

            @Override
            public void keyBoardHide(int height) {
                // Closes the window directly instead of through dismiss(), since the keyboard is
                // already hidden.
                if(popWind!=null){
                    popWind.dismiss();
                }
            }
        });
    }

    /**
     * Used only by the editor-action debounce.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击间隔

    private void initPopWindow() {
        // 设置PopWindow的View
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置PopWindow弹出窗体的背景
        popWind.setBackgroundDrawable(new ColorDrawable());
        // 设置PopWindow弹出窗体可点击
        popWind.setTouchable(true);
        popWind.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截，即PopWindow点击外侧的时候不消失
                return false;
            }
        });
        popWind.setFocusable(true);
        //设置点击弹框外部弹框消失
        popWind.setOutsideTouchable(true);
        //设置软键盘随popWindow移动
        popWind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the mode, so ADJUST_RESIZE is the one left in
        // effect; it resizes the window above the keyboard.
        popWind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    public void setWidth(double scale) {
        int POP_WIDTH = (int) (screenWidth * scale);
        popWind.setWidth(POP_WIDTH);
    }

    public void setTarget(String target) {
        this.target = target;
        if (et_input != null) {
            // "Raw" gives the general prompt. Any other value, such as abc, goes into the reply
            // hint, and a null target is concatenated as null.
            if(TextUtils.equals(target,"Raw"))
                et_input.setHint("说说你的看法");
            else
                et_input.setHint("回复" + target + ":");
        }
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing())
            return;
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing())
            return;
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The keyboard is requested after the popup is shown, so the EditText is in an attached
        // window.
        SoftInputUtil.showSoftInputFromWindow(act, et_input);
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setReplyCallBack(TextCallBackListener replyCallBack) {
        this.replyCallBack = replyCallBack;
    }

    public void dismiss() {
        // Hides the keyboard before the window closes.
        SoftInputUtil.hideSoftInput(act, et_input);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

}
