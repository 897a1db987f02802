/*
 * Shows a full-screen countdown popup. The user picks hours, minutes and seconds on three wheels,
 * then starts, pauses, resets or toggles full screen. Each local tap sends a "countDown" message
 * through SpaceUtil with its action and the timer's current text. setCommand applies the same
 * action names arriving from elsewhere without sending anything. The running and isInit flags, the
 * shared AnticlockModel and the wheel positions are common state for the click handlers,
 * setCommand, ResetTime and setContinue. isInit decides whether the next start reads the wheels or
 * keeps the time already loaded into the timer.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.LoopView;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.model.AnticlockModel;

import java.util.ArrayList;
import java.util.List;

public class LessTimerPop {
    private Anticlockwise mTimer;
    private PopupWindow popWind;
    private TextView tv_reset, tv_start, tv_full;
    private ImageView imv_close;
    /**
     * running tracks whether the countdown is ticking. isInit becomes true once a time has been
     * loaded from the wheels and stays true until ResetTime. fullScreen only drives the third
     * button's label and which message is sent.
     */
    private boolean running, isInit, fullScreen;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;
    private int screenWidth;
    private TextCallBackListener callBack;
    private LinearLayout ll_setTime;
    private LoopView loopHour, loopMinute, loopSecond;
    /**
     * One model instance is reused for every listener call, so a listener that keeps the reference
     * sees later updates to it.
     */
    private AnticlockModel model = new AnticlockModel();
    private PopCallBack resetCallBack;
    /**
     * Optional view that is made visible while the popup is shown and hidden again in dismiss.
     */
    private View hintView;

    public LessTimerPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_less_timer_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        mTimer = (Anticlockwise) contentView.findViewById(R.id.edu_v_common_pop_time);
        tv_reset = (TextView) contentView.findViewById(R.id.edu_v_common_pop_fst);
        tv_start = (TextView) contentView.findViewById(R.id.edu_v_common_pop_scd);
        tv_full = (TextView) contentView.findViewById(R.id.edu_v_common_pop_thd);
        imv_close = (ImageView) contentView.findViewById(R.id.edu_v_timer_close);
        ll_setTime = (LinearLayout) contentView.findViewById(R.id.edu_f_less_ll_set_time);
        loopHour = (LoopView) contentView.findViewById(R.id.loop_data_hour);
        loopMinute = (LoopView) contentView.findViewById(R.id.loop_data_minute);
        loopSecond = (LoopView) contentView.findViewById(R.id.loop_data_second);
        // Each wheel gets value + 1 entries, so hours list 00 to 24 and minutes and seconds list
        // 00 to 60.
        setArrayList(loopHour, 24);
        setArrayList(loopMinute, 60);
        setArrayList(loopSecond, 60);
        setClick();
    }

    /**
     * Fills a wheel with zero-padded labels from 0 to value inclusive, so 7 becomes "07" and 12
     * stays "12". It then disables wrap-around and selects the first entry.
     */
    private void setArrayList(LoopView loopView, int value) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i <= value; i++) {
            if (i < 10) {
                data.add("0" + String.valueOf(i));
            } else {
                data.add(String.valueOf(i));
            }
        }
        loopView.setArrayList(data);
        loopView.setNotLoop();
        loopView.setCurrentItem(0);
    }

    private void setClick() {
        imv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the remaining time before dismiss, because dismiss stops the timer and
                // resets its base.
                SpaceUtil.sendMessage("countDown", "exit", mTimer.getTimeStr());
                dismiss();
            }
        });

        // When the countdown ends on its own, the flag and label return to the stopped state so
        // the next tap starts it again. isInit stays true, so the wheels are not read again until
        // ResetTime.
        mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {

            @Override
            public void onTimeComplete() {
                running = false;
                tv_start.setText("开始");
            }
        });
        tv_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This message always carries a zero time string rather than the timer's text.
                SpaceUtil.sendMessage("countDown", "reset", "00:00:00");
                ResetTime();
            }
        });
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel indexes equal the values shown, because each list starts at 00.
                int hour = loopHour.getCurrentItem(), minute = loopMinute.getCurrentItem(), second = loopSecond.getCurrentItem();
                // Taps do nothing while all three wheels are at zero. The non-short-circuit |
                // gives the same result as || here.
                if (hour != 0 | minute != 0 | second != 0) {
                    if (!isInit) {
                        // Total in seconds, e.g. 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723. The
                        // picker is then swapped for the timer display.
                        long time = hour * 60 * 60 + minute * 60 + second;
                        mTimer.initTime(time);
                        isInit = true;
                        ll_setTime.setVisibility(View.GONE);
                        mTimer.setVisibility(View.VISIBLE);
                    }
                    // Flipping running here starts a stopped timer and stops a running one.
                    running = !running;
                    // The listener always gets the same model instance. It carries running already
                    // flipped and the remaining time read before onPause or onResume is applied.
                    if (callBack != null) {
                        long time = mTimer.getmNextTime();
                        model.setmNextTime(time);
                        model.setPAUSE(running);
                        callBack.onSuccess(model);
                    }
                    // The message is sent before onPause or onResume, so its time string is the
                    // value at the moment of the tap.
                    if (!running) {
                        SpaceUtil.sendMessage("countDown", "pause", mTimer.getTimeStr());
                        tv_start.setText("开始");
                        mTimer.onPause();
                    } else {
                        SpaceUtil.sendMessage("countDown", "start", mTimer.getTimeStr());
                        tv_start.setText("暂停");
                        mTimer.onResume();
                    }
                }
            }
        });
        tv_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag, the label and the message change; the popup's size is not touched
                // here.
                fullScreen = !fullScreen;
                if (fullScreen) {
                    SpaceUtil.sendMessage("countDown", "fullScreen", mTimer.getTimeStr());
                    tv_full.setText("还原");
                } else {
                    SpaceUtil.sendMessage("countDown", "miniScreen", mTimer.getTimeStr());
                    tv_full.setText("全屏");
                }
            }
        });
    }

    /**
     * Notifies resetCallBack first, then zeroes the wheels, shows the picker, pauses and hides the
     * timer, and clears isInit so the next start reads the wheels again. It sends no message
     * itself; the reset tap sends one before calling it.
     */
    public void ResetTime() {
        if (resetCallBack != null) {
            resetCallBack.onSuccess();
        }
        isInit = false;
        loopHour.setCurrentItem(0);
        loopMinute.setCurrentItem(0);
        loopSecond.setCurrentItem(0);
        tv_start.setText("开始");
        ll_setTime.setVisibility(View.VISIBLE);
        mTimer.onPause();
        running = false;
        mTimer.setVisibility(View.GONE);
    }

    /**
     * Restores a remaining time, then follows the current running flag. The timer only runs if
     * running is already true.
     */
    public void setContinue(Long mNextTime) {
        // Leaves isInit and the picker or timer visibility unchanged.
        mTimer.initTime(mNextTime);
        if (!running) {
            mTimer.onPause();
        } else {
            mTimer.onResume();
        }
    }

    private void initPopWindow() {
        // Fills the parent and is focusable. Outside touches do not dismiss it.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());// 空白处可点击
        popWind.setOutsideTouchable(false);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        // Every dismissal, including one the window triggers itself, runs dismiss(). That hides
        // the hint view and stops the timer.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * E.g. ratio 0.5 on a 1080 px wide screen gives 540 px; the cast truncates any fraction.
     */
    public void setWidth(double ratio) {
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        // Nothing is shown once the activity is finishing.
        if (act.isFinishing())
            return;
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing())
            return;
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        // Anchored to the bottom of the window with no offset.
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        popWind.dismiss();
        // Stopping and rebasing the timer leaves running, isInit and the labels as they were, so
        // they keep their last state when the popup is shown again.
        mTimer.stop();
        mTimer.setBase(SystemClock.elapsedRealtime());// 重置
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setResetCallBack(PopCallBack resetCallBack) {
        this.resetCallBack = resetCallBack;
    }

    /**
     * Applies an action received from elsewhere, using the same names the buttons send. Unlike a
     * tap, "start" runs even when every wheel is at zero and sets running to true rather than
     * flipping it. None of these branches sends a message back. "exit" and unmatched actions
     * change nothing.
     */
    public void setCommand(Command command) {
        String action = command.getAction();
        switch (action) {
            case "reset":
                ResetTime();
                break;
            case "start":
                int hour = loopHour.getCurrentItem(), minute = loopMinute.getCurrentItem(), second = loopSecond.getCurrentItem();
                running = true;
                if (!isInit) {
                    // Same seconds total as the start button, e.g. 0 h 5 min 0 s gives 300.
                    long time = hour * 60 * 60 + minute * 60 + second;
                    mTimer.initTime(time);
                    isInit = true;
                    ll_setTime.setVisibility(View.GONE);
                    mTimer.setVisibility(View.VISIBLE);
                    isInit = true;
                }
                // The listener sees running as true and the time read before onResume.
                if (callBack != null) {
                    long time = mTimer.getmNextTime();
                    model.setmNextTime(time);
                    model.setPAUSE(running);
                    callBack.onSuccess(model);
                }
                tv_start.setText("暂停");
                mTimer.onResume();
                break;
            case "pause":
                running = false;
                if (callBack != null) {
                    long time = mTimer.getmNextTime();
                    model.setmNextTime(time);
                    model.setPAUSE(running);
                    callBack.onSuccess(model);
                }
                tv_start.setText("开始");
                mTimer.onPause();
                break;
            case "exit":
                break;
            // Only the flag and label change, matching the full-screen button without resending.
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
            default:

                break;
        }
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }
}
