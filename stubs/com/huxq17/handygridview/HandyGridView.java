// Stand-in for the HandyGridView library's HandyGridView: a GridView whose items can be dragged to
// new positions in TOUCH mode (or after a long press in LONG_PRESS mode); the adapter, as an
// OnItemMovedListener, moves its data.
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.huxq17.handygridview.listener.OnItemCapturedListener;
import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;

public class HandyGridView extends GridView {
    public enum MODE {
        /** 不可拖动 */
        NONE,
        /** 按下即可拖动 */
        TOUCH,
        /** 长按后拖动 */
        LONG_PRESS
    }

    private MODE mode = MODE.LONG_PRESS;
    private int scrollSpeed = 750;
    private OnItemCapturedListener capturedListener;
    private OnItemLongClickListener longClickListener;
    /** 正在拖动的位置，-1 表示没有 */
    private int dragPosition = INVALID_POSITION;

    public HandyGridView(Context context) {
        this(context, null);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (longClickListener != null && longClickListener.onItemLongClick(parent, view, position, id)) {
                    return true;
                }
                if (mode == MODE.LONG_PRESS && !isFixed(position)) {
                    capture(position);
                    return true;
                }
                return false;
            }
        });
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public MODE getMode() {
        return mode;
    }

    public boolean isTouchMode() {
        return mode == MODE.TOUCH;
    }

    public boolean isNoneMode() {
        return mode == MODE.NONE;
    }

    /** 拖动时自动调整其余条目的位置；这里条目随数据直接重排，无需此项 */
    public void setAutoOptimize(boolean autoOptimize) {
    }

    /** 拖到边缘时的滚动速度（像素/秒） */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setOnItemCapturedListener(OnItemCapturedListener listener) {
        capturedListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    private OnItemMovedListener movedListener() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof OnItemMovedListener ? (OnItemMovedListener) adapter : null;
    }

    private boolean isFixed(int position) {
        OnItemMovedListener moved = movedListener();
        return moved == null || moved.isFixed(position);
    }

    private View viewAt(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    private void capture(int position) {
        dragPosition = position;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        View view = viewAt(position);
        if (capturedListener != null && view != null) capturedListener.onItemCaptured(view, position);
    }

    private void release() {
        if (dragPosition == INVALID_POSITION) return;
        View view = viewAt(dragPosition);
        if (capturedListener != null && view != null) capturedListener.onItemReleased(view, dragPosition);
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == MODE.TOUCH || dragPosition != INVALID_POSITION) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MODE.NONE) return super.onTouchEvent(ev);
        int x = (int) ev.getX(), y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == MODE.TOUCH) {
                    int position = pointToPosition(x, y);
                    if (position != INVALID_POSITION && !isFixed(position)) {
                        capture(position);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    int to = pointToPosition(x, y);
                    if (to != INVALID_POSITION && to != dragPosition && !isFixed(to)) {
                        moveTo(to);
                    }
                    scrollAtEdge(y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    release();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 数据移到新位置，被拖动的条目跟着换到新位置的视图上 */
    private void moveTo(final int to) {
        View old = viewAt(dragPosition);
        if (capturedListener != null && old != null) capturedListener.onItemReleased(old, dragPosition);
        movedListener().onItemMoved(dragPosition, to);
        dragPosition = to;
        if (getAdapter() instanceof BaseAdapter) ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        post(new Runnable() {
            @Override
            public void run() {
                View view = viewAt(to);
                if (dragPosition == to && capturedListener != null && view != null) capturedListener.onItemCaptured(view, to);
            }
        });
    }

    /** 拖到上下边缘时滚动 */
    private void scrollAtEdge(int y) {
        int edge = getHeight() / 8;
        int step = scrollSpeed / 60;
        if (y < edge) smoothScrollBy(-step, 0);
        else if (y > getHeight() - edge) smoothScrollBy(step, 0);
    }
}
