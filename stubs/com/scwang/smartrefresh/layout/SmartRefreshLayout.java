// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
// registry serves: the pull to refresh is the support library's SwipeRefreshLayout (its refresh is
// reported when the finger lifts past the trigger distance); load-more fires
// when the list inside reaches its end and is pulled further up. Holds one content child.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * Drives refresh and load-more from its own touch, scroll and nested-scroll callbacks on top of
 * SwipeRefreshLayout. onRefresh fires only when a touch dispatch turns refreshing on, and
 * onLoadmore fires once until finishLoadmore clears the loading flag, with no footer shown. Unlike
 * the library, which hands listeners its header view, onHeaderPulling and onHeaderReleasing get a
 * null header here, and release always reports percent 0 and offset 0. Pulling reports half the
 * drag: a 200 px drag at density 2 gives offset 100 of a 128 px trigger, percent about 0.78.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    // 同名的 SwipeRefreshLayout.OnRefreshListener 会遮住导入，故写全名
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private SimpleMultiPurposeListener multiPurposeListener;
    private boolean enableLoadmore = true;
    private boolean loading;
    private final int touchSlop;
    /** 与 SwipeRefreshLayout 一致：64dp 触发刷新，拖动距离按 0.5 计 */
    private final int triggerDistance;
    private float downY;
    private boolean pulling;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    /** 列表到底后继续上拉时加载更多 */
    private void tryLoadmore() {
        if (!enableLoadmore || loading || isRefreshing() || loadmoreListener == null) return;
        View target = findScrollTarget(this);
        if (target != null && target.canScrollVertically(1)) return;
        loading = true;
        loadmoreListener.onLoadmore(this);
    }

    /** 内容中第一个可滚动的列表（RecyclerView、ListView、ScrollView 等），没有则为内容本身 */
    private static View findScrollTarget(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getClass().getName().endsWith("CircleImageView")) continue;
            if (isScrollable(child)) return child;
            if (child instanceof ViewGroup) {
                View found = findScrollTarget((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean isScrollable(View view) {
        return view instanceof AbsListView || view instanceof ScrollView
                || view instanceof android.support.v7.widget.RecyclerView
                || view instanceof android.support.v4.widget.NestedScrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View target = findScrollTarget(this);
                if (dy < -touchSlop) {
                    tryLoadmore();
                } else if (dy > touchSlop && multiPurposeListener != null && isEnabled() && !isRefreshing()
                        && (target == null || !target.canScrollVertically(-1))) {
                    pulling = true;
                    int offset = (int) (dy * 0.5f);
                    multiPurposeListener.onHeaderPulling(null, offset * 1f / triggerDistance, offset,
                            triggerDistance, triggerDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && multiPurposeListener != null) {
                    multiPurposeListener.onHeaderReleasing(null, 0, 0, triggerDistance, triggerDistance);
                }
                pulling = false;
                break;
        }
        // 松手触发刷新时立即回调（不等下拉圆圈的动画结束）
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && refreshListener != null) refreshListener.onRefresh(this);
        return handled;
    }

    /** 列表滚动（含惯性滑动）到底 */
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View target = findScrollTarget(SmartRefreshLayout.this);
            if (target != null && target.isShown() && target.canScrollVertically(-1)) tryLoadmore();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // 惯性滑动到底
        if (dyUnconsumed > 0) tryLoadmore();
    }
}
