/*
 * Routes touches in a TextView so that ClickableImageSpans react to taps, while everything else
 * keeps LinkMovementMethod behaviour. On DOWN or UP the touch point is mapped to a character
 * offset. Image spans at that offset are handled here, and a flag records whether any clickable
 * span was hit, so callers can check isFlag() after the event to decide whether a whole-row click
 * should also run.
 */
package com.mireto.student.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 让 TextView 中的 ClickableImageSpan 可以点击，其余链接照 LinkMovementMethod 处理。
 * isFlag() 表示最近一次点击落在了可点的 span 上，这时整行的点击不再响应
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    /**
     * One shared instance, so flag reflects the latest DOWN or UP on whichever TextView uses it.
     */
    private static ClickableMovementMethod sInstance;
    private boolean flag;

    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            flag = false;
            // Converts view coordinates into layout coordinates: a touch at x 100 with left
            // padding 16 and no scroll becomes x 84.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableImageSpan[] spans = buffer.getSpans(off, off, ClickableImageSpan.class);
                // Plain ClickableSpans only set the flag here; they are not handled in this method
                // and fall through to LinkMovementMethod below.
                flag = spans.length != 0 || buffer.getSpans(off, off, ClickableSpan.class).length != 0;
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                    } else {
                        // DOWN only selects the span's text and consumes the event, so the
                        // matching UP reaches this method; UP fires only the first span found.
                        Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public boolean isFlag() {
        return flag;
    }
}
