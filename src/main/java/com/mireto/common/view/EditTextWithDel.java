/*
 * Adds a clear icon on the right of the text field that shows only while the field is focused and
 * non-empty. Text changes and focus changes both call updateDel to re-evaluate it. A tap released
 * over the icon empties the field and fires the optional PopCallBack.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mireto.teacher.callback.PopCallBack;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空并回调
 */
public class EditTextWithDel extends AppCompatEditText {

    private Drawable delDrawable;
    private PopCallBack callBack;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform EditText look when the view is inflated from
        // XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; 20dp is
        // 60 px at density 3.
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDel();
            }
        });
        // Sets the initial state; the view has no focus yet, so the icon starts hidden.
        updateDel();
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    private void updateDel() {
        Drawable[] ds = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        // Only the right slot changes, and the other three compound drawables are kept.
        setCompoundDrawables(ds[0], ds[1], show ? delDrawable : null, ds[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // getTotalPaddingRight covers the icon plus the right padding, so with width 600 and
            // total padding 80 the icon zone runs from x 520 to 600.
            int start = getWidth() - getTotalPaddingRight();
            if (event.getX() > start && event.getX() < getWidth()) {
                // Clearing fires afterTextChanged, which hides the icon again because the length
                // is now 0.
                setText("");
                if (callBack != null) {
                    callBack.onSuccess();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
