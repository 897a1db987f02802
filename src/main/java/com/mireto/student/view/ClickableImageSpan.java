/*
 * Abstract ImageSpan for an image inside text that reacts to taps; subclasses supply onClick,
 * which ClickableMovementMethod calls when a touch is released over the span.
 */
package com.mireto.student.view;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 可点击的图片 span（如语音图标），点击由 ClickableMovementMethod 分发
 */
public abstract class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public abstract void onClick(View view);
}
