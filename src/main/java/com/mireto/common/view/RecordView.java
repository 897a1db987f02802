/*
 * Adds no behavior of its own: each constructor chains to the three-argument one, which hands all
 * its arguments to CountDownView.
 */
package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 录音按钮：按下开始录音并倒计时，时间到回调 onCountDown（与 CountDownView 相同）
 */
public class RecordView extends CountDownView {

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
