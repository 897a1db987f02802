/*
 * Draws a scroll wheel of strings directly on a canvas and keeps two values: positon, the anchor
 * item, and totalScrollY, the pixel offset from it, with each row spacingMultiplier *
 * maxTextHeight tall. Dragging adds to the offset directly. A fling, a tap away from the centre,
 * and the alignment after lifting each schedule a timer task on one shared Timer, which
 * cancelTimer replaces. getSelectItem turns the two values into an index, wrapping in loop mode
 * and clamping otherwise.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 滚轮选择器
 * totalScrollY 为相对初始项 positon 的滚动距离，每项高度为 spacingMultiplier * maxTextHeight
 * handler 消息：1000 重绘，2000 滚动停止后对齐到最近一项，3000 对齐完成
 */
public class LoopView extends View {

    /**
     * The draw loop runs k from -4 to 4, giving nine rows, with one extra row on each side so rows
     * sliding in at the edges are drawn.
     */
    private static final int ITEMS_VISIBLE = 7;

    /**
     * Bound to the main looper, so messages sent from another thread, such as a Timer's, are
     * handled on the UI thread; every message redraws, and 2000 also starts alignment.
     */
    public Handler handler;
    /**
     * Positive when scrolled toward later items, because an upward drag gives a positive
     * distanceY.
     */
    public int totalScrollY;
    public boolean isLoop = true;
    // 初始选中项
    public int positon;
    public List arrayList = new ArrayList();
    public float spacingMultiplier = 2.0F;
    public int maxTextHeight;

    private Paint paintOuter;
    private Paint paintCenter;
    private Paint paintLine;
    private GestureDetector gestureDetector;
    private Timer timer;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuter.setColor(Color.parseColor("#AFAFAF"));
        paintOuter.setTextSize(16 * density);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenter.setColor(Color.parseColor("#313131"));
        paintCenter.setTextSize(18 * density);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine = new Paint();
        paintLine.setColor(Color.parseColor("#D4D4D4"));
        Rect rect = new Rect();
        paintCenter.getTextBounds("0星", 0, 2, rect);
        // Row height derives from this measured text, so with the default multiplier each row is
        // twice the glyph height.
        maxTextHeight = rect.height();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2000) {
                    smoothScroll();
                }
                invalidate();
            }
        };
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                totalScrollY = (int) (totalScrollY + distanceY);
                if (!isLoop) {
                    // In non-loop mode the offset is clamped so neither end item can pass the
                    // centre; with positon 2, 5 items and 100 px rows, it stays within -200 to
                    // 200.
                    int itemHeight = (int) (spacingMultiplier * maxTextHeight);
                    int top = -positon * itemHeight;
                    int bottom = (arrayList.size() - 1 - positon) * itemHeight;
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelTimer();
                timer = new Timer();
                // Replaces any running task and hands the fling velocity to a LoopTimerTask that
                // runs every 20 ms.
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 20);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击上下的项，滚动到该项
                float itemHeight = spacingMultiplier * maxTextHeight;
                // Counts rows from the centre to the tap: in a 600 px view with 100 px rows, a tap
                // at y 470 gives round(1.7) = 2 rows down.
                int offset = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                if (offset != 0 && !arrayList.isEmpty()) {
                    int target = getSelectItem(LoopView.this) + offset;
                    if (!isLoop) {
                        target = Math.max(0, Math.min(arrayList.size() - 1, target));
                    }
                    cancelTimer();
                    timer = new Timer();
                    timer.schedule(new MyTimerTask(LoopView.this, target, timer), 0, 10);
                }
                return true;
            }
        });
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 对齐到最近的一项
     */
    private void smoothScroll() {
        int itemHeight = (int) (spacingMultiplier * maxTextHeight);
        if (itemHeight == 0) {
            return;
        }
        // Java's remainder keeps the sign of totalScrollY, so -250 with 100 px rows gives -50; the
        // zero check above avoids an ArithmeticException here.
        int offset = totalScrollY % itemHeight;
        cancelTimer();
        timer = new Timer();
        timer.schedule(new MTimer(this, offset, timer), 0, 10);
    }

    /**
     * 当前选中项的下标
     */
    public static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        float itemHeight = loopView.spacingMultiplier * loopView.maxTextHeight;
        int index = loopView.positon;
        if (itemHeight > 0) {
            // For example, positon 3 with offset 260 and 100 px rows gives 3 + round(2.6) = 6,
            // which wraps to 1 with 5 items in loop mode or clamps to 4 otherwise.
            index += Math.round(loopView.totalScrollY / itemHeight);
        }
        if (loopView.isLoop) {
            // Adding size before the second modulo maps negatives into range, so -1 becomes 4 for
            // 5 items.
            index = ((index % size) + size) % size;
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        return index;
    }

    public void setArrayList(List<String> list) {
        arrayList = list;
        // Resets the offset but keeps positon, so the anchor stays at the same index in the new
        // list.
        totalScrollY = 0;
        invalidate();
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setCurrentItem(int position) {
        // Stops any running task so it cannot keep moving totalScrollY after the reset.
        cancelTimer();
        positon = position;
        totalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return getSelectItem(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // The detector runs first so a fling or tap can create its timer; only a lift that started
        // no timer triggers alignment here.
        if (event.getAction() == MotionEvent.ACTION_UP && timer == null) {
            smoothScroll();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = arrayList.size();
        float itemHeight = spacingMultiplier * maxTextHeight;
        if (size == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
        // base is the number of whole rows scrolled and fraction the leftover pixels. An offset of
        // -230 with 100 px rows gives base -3 and fraction 70, so row k = 1 sits 30 px below the
        // centre, uses the centre paint and shows positon - 2, matching getSelectItem.
        int base = (int) Math.floor(totalScrollY / itemHeight);
        float fraction = totalScrollY - base * itemHeight;
        for (int k = -ITEMS_VISIBLE / 2 - 1; k <= ITEMS_VISIBLE / 2 + 1; k++) {
            int index = positon + base + k;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + k * itemHeight - fraction;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = center ? paintCenter : paintOuter;
            canvas.drawText(String.valueOf(arrayList.get(index)), centerX, y + maxTextHeight / 2f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the Timer so no task keeps running after the view leaves the window.
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
