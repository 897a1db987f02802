/*
 * Lets a TextView with clickable spans react to link taps while passing other touches to its
 * parent. When LocalLinkMovementMethod is set as the view's movement method, it maps each down or
 * up touch to a character offset and sets the view's linkHit flag if a ClickableSpan is there.
 * onTouchEvent clears the flag, runs the superclass handling (which invokes the movement method)
 * and returns the flag. As a result, an event counts as consumed only on a link.
 */
package com.mireto.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击文字的 TextView：只有点到链接时才消费触摸，其余交给父布局（列表项点击）
 */
public class TextViewFixTouchConsume extends AppCompatTextView {

    /**
     * Written by LocalLinkMovementMethod during super.onTouchEvent and read immediately
     * afterwards.
     */
    private boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset for each event so that an earlier link hit cannot make a later non-link touch
        // count as consumed.
        linkHit = false;
        super.onTouchEvent(event);
        return linkHit;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * A single shared instance, created lazily on first request without synchronization.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts view coordinates into text-layout coordinates by removing the padding
                // and adding the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range at off finds any span that covers that character.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // Other TextView types can use this method too. They still get link clicks but
                    // have no flag to set.
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    // The click fires only on ACTION_UP. A DOWN on a link also sets linkHit, so
                    // the view takes the down and keeps receiving the gesture's up.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                    return true;
                }
                // A down or up away from any link returns false and leaves linkHit false, so the
                // touch goes to the parent.
                return false;
            }
            // Other actions, such as MOVE, get the default LinkMovementMethod handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
