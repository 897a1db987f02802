/*
 * Countdown built on Chronometer: the base class supplies the once-a-second tick, and the tick
 * listener recomputes the remaining seconds from when the current run started and shows them as
 * hh:mm:ss. initTime sets the length, onResume starts or continues a run and onPause stops it; the
 * listener fires once the count reaches zero.
 */
package com.mireto.teacher.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * 倒计时控件，以秒计，显示为 时:分:秒
 */
public class Anticlockwise extends Chronometer {

    private long mNextTime;         //剩余秒数
    private long mStartTime;        //本次开始计时时的剩余秒数
    private long mStartBase;        //本次开始计时的时刻
    private OnTimeCompleteListener mListener;

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    public Anticlockwise(Context context) {
        this(context, null);
    }

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Remaining time comes from the clock, not a count of ticks: with mStartTime 90
                // and 30 s passed, 60 remain; max keeps it from dropping below 0.
                long passed = (SystemClock.elapsedRealtime() - mStartBase) / 1000;
                mNextTime = Math.max(0, mStartTime - passed);
                updateTimeText();
                if (mNextTime == 0) {
                    stop();
                    if (mListener != null) {
                        mListener.onTimeComplete();
                    }
                }
            }
        });
    }

    /**
     * 设置倒计时秒数
     */
    public void initTime(long seconds) {
        mNextTime = seconds;
        mStartTime = seconds;
        updateTimeText();
    }

    public long getmNextTime() {
        return mNextTime;
    }

    public String getTimeStr() {
        // 3725 seconds gives 1 h, 125 / 60 = 2 min and 5 s, shown as 01:02:05.
        long h = mNextTime / 3600;
        long m = mNextTime % 3600 / 60;
        long s = mNextTime % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * 暂停
     */
    public void onPause() {
        stop();
    }

    /**
     * 从剩余时间继续
     */
    public void onResume() {
        // Each run restarts from the remaining seconds and the current clock, so time spent paused
        // is not counted.
        mStartTime = mNextTime;
        mStartBase = SystemClock.elapsedRealtime();
        if (mNextTime > 0) {
            start();
        }
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        this.mListener = listener;
    }

    private void updateTimeText() {
        setText(getTimeStr());
    }
}
