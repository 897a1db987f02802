/*
 * Edit box that draws a fixed label before its text. onMeasure widens the left padding by the
 * label's width so typed text starts after it, and onDraw paints the label in that reserved space.
 */
package com.mireto.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EditText;

/**
 * 前面带固定标号（如 "(1)"）的输入框。标号只画出来，不算在输入内容里
 */
public class FixedEditText extends EditText {

    private String fixedText;
    /**
     * -1 means the original left padding has not been captured yet.
     */
    private int leftPadding = -1;

    public FixedEditText(Context context, String fixedText) {
        super(context);
        this.fixedText = fixedText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) getPaint().measureText(fixedText == null ? "" : fixedText);
        // The original padding is captured once; otherwise each measure pass would add the width
        // again, e.g. 10, then 34, then 58 with a 24-pixel label.
        if (leftPadding < 0) {
            leftPadding = getPaddingLeft();
        }
        // 输入内容从标号之后开始
        setPadding(leftPadding + width, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fixedText != null && !fixedText.isEmpty()) {
            getPaint().setColor(getCurrentTextColor());
            // Adding scrollX keeps the label fixed while the text scrolls; the baseline comes from
            // the first line's bounds.
            canvas.drawText(fixedText, leftPadding + getScrollX(), getLineBounds(0, null), getPaint());
        }
    }
}
