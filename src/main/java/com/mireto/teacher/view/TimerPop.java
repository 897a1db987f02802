/*
 * Runs a count-up timer in a full-screen PopupWindow with start/pause, reset, full-screen and
 * close controls. rangeTime holds the elapsed seconds. The Chronometer is used only for its
 * once-per-tick callback, which increments rangeTime and overwrites the chronometer's text with
 * the count formatted as hh:mm:ss. Each local button press reports its action and the current time
 * through SpaceUtil.sendMessage under "countUp". setCommand applies the same actions from a
 * Command without sending messages, and setContinue overwrites the count. running, isInit and
 * fullScreen decide which label each button shows and what the next press does.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.model.AnticlockModel;

public class TimerPop {
    private TextCallBackListener callBack;
    private PopCallBack resetCallBack;
    private View hintView;
    private PopupWindow popWind;
    private Context mContext;
    private Activity act;
    private LayoutInflater inflater;
    private View contentView;
    private int screenWidth;
    private Chronometer chronometer;
    private TextView tv_start, tv_reset, tv_full;
    private ImageView imv_close;
    /**
     * One instance is reused for every callback, and its time and pause flag are overwritten
     * before each onSuccess call, so a listener that keeps the reference sees later values.
     */
    private AnticlockModel model = new AnticlockModel();

    /**
     * running is true while the timer counts and false while it is stopped. isInit records
     * whether it has started since construction or the last reset.
     */
    private boolean running, isInit, fullScreen;
    /**
     * Elapsed count in seconds, advanced by one per chronometer tick. It is held here rather than
     * read from the chronometer's base, so setContinue can restore it.
     */
    private long rangeTime = 0L;
    /**
     * True only while chronometer.start() runs, so the tick it fires at once is not counted.
     */
    private boolean skipTick;


    private WindowManager.LayoutParams lp;

    public TimerPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_timer_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        chronometer = (Chronometer) contentView.findViewById(R.id.edu_v_common_pop_time);
        tv_reset = (TextView) contentView.findViewById(R.id.edu_v_common_pop_fst);
        tv_start = (TextView) contentView.findViewById(R.id.edu_v_common_pop_scd);
        tv_full = (TextView) contentView.findViewById(R.id.edu_v_common_pop_thd);
        imv_close = (ImageView) contentView.findViewById(R.id.edu_v_timer_close);
        setClick();
    }

    private void setClick() {
        imv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送消息 退出
                SpaceUtil.sendMessage("countUp", "exit", FormatMiss(rangeTime));
                dismiss();
            }
        });

        // 重置
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送消息 重置
                SpaceUtil.sendMessage("countUp", "reset", "00:00:00");
                ResetTime();
            }
        });

        // 每一秒后的跳动触发事件
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer ch) {
                // The tick fired from inside startChronometer only refreshes the text, so resuming
                // does not add an extra second.
                if (!skipTick) {
                    rangeTime++;
                }
                // This replaces the chronometer's own elapsed text, which counts from its base
                // rather than from rangeTime.
                ch.setText(FormatMiss(rangeTime));
            }
        });

        // 开始
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // running is flipped first, so the callback and the branches below see the state
                // after this press. On the first press it goes from false to true and the timer
                // starts; on the next press it goes from true to false and the timer pauses.
                running = !running;
                if (callBack != null) {
                    // The listener receives the count at the moment of the press and the new
                    // running value as its pause flag.
                    model.setmNextTime(rangeTime);
                    model.setPAUSE(running);
                    callBack.onSuccess(model);
                }
                // This is the first press since construction or reset: it starts counting from
                // rangeTime and reports a fixed zero time.
                if (isInit == false) {
                    startChronometer();

                    //发送消息 开始
                    SpaceUtil.sendMessage("countUp", "start", "00:00:00");
                    tv_start.setText("暂停");
                    isInit = true;
                } else {
                    // Later presses alternate. When running is false the chronometer stops and
                    // rangeTime is kept for the next start; when running is true it restarts and
                    // reports the time it resumes from.
                    if (running == false) {
                        tv_start.setText("开始");
                        //发送消息 暂停
                        SpaceUtil.sendMessage("countUp", "pause", FormatMiss(rangeTime));
                        chronometer.stop();
                    } else {
                        tv_start.setText("暂停");
                        //发送消息 开始
                        SpaceUtil.sendMessage("countUp", "start", FormatMiss(rangeTime));
                        startChronometer();
                    }

                }
            }
        });
        // 全屏
        tv_full.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the label and the message change here, and the window size stays as set in
                // initPopWindow.
                fullScreen = !fullScreen;
                if (fullScreen) {
                    SpaceUtil.sendMessage("countUp", "fullScreen", FormatMiss(rangeTime));
                    tv_full.setText("还原");
                } else {
                    SpaceUtil.sendMessage("countUp", "miniScreen", FormatMiss(rangeTime));
                    tv_full.setText("全屏");
                }
            }
        });
    }

    /**
     *重置计时
     */
    public void ResetTime(){
        // Restores the initial state. With running false, the next start press flips it to true and
        // starts counting. resetCallBack fires last, after the display is cleared.
        isInit = false;
        rangeTime = 0L;
        tv_start.setText("开始");
        chronometer.stop();
        chronometer.setText("00:00:00");
        running = false;
        if(resetCallBack!=null){resetCallBack.onSuccess();}
    }

    /**
     * Splits whole seconds into zero-padded hours, minutes and seconds: 3725 gives 1 hour with 125
     * seconds left, then 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so 360000
     * gives "100:00:00".
     */
    private String FormatMiss(long miss) {
        String hh = miss / 3600 > 9 ? miss / 3600 + "" : "0" + miss / 3600;
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0"
                + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0"
                + (miss % 3600) % 60;
        return hh + ":" + mm + ":" + ss;
    }

    private void startChronometer() {
        // The flag is cleared again as soon as start() returns, so only a tick dispatched from
        // within start() is skipped and later ticks count normally.
        skipTick = true;
        chronometer.start();
        skipTick = false;
    }


    private void initPopWindow() {

        // MATCH_PARENT in both directions, so the timer fills the screen.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Outside touches don't close the timer. The back key still can, since the window is
        // focusable, and the listener below then hides the hint view.
        popWind.setOutsideTouchable(false);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * Screen width times ratio, truncated: 1080 px at 0.9 gives 972 px. This replaces the
     * full-width size set at construction.
     */
    public void setWidth(double ratio) {
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }


    public void showAsDropDown(View v) {
        if (act.isFinishing()) return;
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        // Placed directly below v with no offset.
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        // Anchored to the bottom of the window that contains v, with no offset.
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        popWind.dismiss();
    }

    /**
     * Sets the count and matches the chronometer to running: started if true, stopped otherwise.
     * The text updates on the next tick. A null argument throws on unboxing.
     */
    public void setContinue(Long rangeTime){
        this.rangeTime = rangeTime;
        // The branch follows the current running flag rather than a parameter, so a restored count
        // resumes only if the timer was already running.
        if (running) {
            startChronometer();
        } else {
            chronometer.stop();
        }
    }

    public long getRangeTime(){
        return rangeTime;
    }


    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setResetCallBack(PopCallBack resetCallBack){
        this.resetCallBack = resetCallBack;
    }

    public boolean isShowing(){
        return popWind.isShowing();
    }

    public void setCommand(Command command){
        String action = command.getAction();
        command.getTime();
        // Applies the same state changes as the buttons but sends no SpaceUtil message. A null
        // action throws when the switch runs.
        switch (action){
            case "start":
                // running is set directly instead of toggled, so a repeated start keeps the timer
                // running and only restarts the chronometer.
                running = true;
                if (callBack != null) {
                    model.setmNextTime(rangeTime);
                    model.setPAUSE(running);
                    callBack.onSuccess(model);
                }
                tv_start.setText("暂停");

                startChronometer();

                // Marks the timer as started, so the next local start press goes into pause
                // instead of taking the first-press branch.
                if (isInit == false) {
                    isInit = true;
                }
                break;
            case "pause":
                // isInit is left unchanged, so a pause that arrives before any start keeps the
                // next local press on the first-press branch.
                running = false;
                if (callBack != null) {
                    model.setmNextTime(rangeTime);
                    model.setPAUSE(running);
                    callBack.onSuccess(model);
                }
                tv_start.setText("开始");
                chronometer.stop();
                break;
            case "reset":
                ResetTime();
                break;
            // The two remaining cases, and any action not listed, leave the timer unchanged.
            case "exit":

                break;
            case "fullScreen":
                fullScreen = true;
                tv_full.setText("还原");
                break;
            case "miniScreen":
                fullScreen = false;
                tv_full.setText("全屏");
                break;
            case "stop ":

                break;
        }

    }


    public void setHintView(View hintView) {
        this.hintView = hintView;
    }
}
