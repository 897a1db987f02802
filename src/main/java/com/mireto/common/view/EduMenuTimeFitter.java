/*
 * Holds a TextCallBackListener and forwards the selected object to it whenever a subclass calls
 * onSelect; with no listener set, the selection is dropped.
 */
package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mireto.teacher.callback.TextCallBackListener;

/**
 * 菜单中的时间筛选栏，选中后回调所选内容
 */
public class EduMenuTimeFitter extends LinearLayout {

    private TextCallBackListener listener;

    public EduMenuTimeFitter(Context context) {
        super(context);
    }

    public EduMenuTimeFitter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectDataLinstener(TextCallBackListener listener) {
        this.listener = listener;
    }

    /**
     * Protected so subclasses report their choice through this single path.
     */
    protected void onSelect(Object data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }
}
