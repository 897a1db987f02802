/*
 * Animates a panel open and closed by driving its layout height with a ValueAnimator, while
 * optionally rotating an arrow view by 180 degrees. The target height is converted from dp to
 * pixels once, in the constructor. toggle chooses the direction from the panel's visibility, and
 * the closing animation sets GONE when it ends, so the next toggle opens the panel again.
 */
package com.mireto.parent.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 展开/收起动画：hideView 的高度在 0 和给定高度之间变化，箭头 down 同时转 180 度
 */
public class HiddenAnimUtils {

    private static final long DURATION = 200;

    private int mHeight;
    private View hideView, down;

    /**
     * @param height 展开后的高度，单位 dp
     */
    public static HiddenAnimUtils newInstance(Context context, View hideView, View down, int height) {
        return new HiddenAnimUtils(context, hideView, down, height);
    }

    private HiddenAnimUtils(Context context, View hideView, View down, int height) {
        this.hideView = hideView;
        this.down = down;
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel: 45 dp at density 1.5 gives 67.5 + 0.5, which truncates
        // to 68.
        mHeight = (int) (density * height + 0.5f);
    }

    public void toggle() {
        if (down != null) {
            // rotationBy adds 180 degrees to the current angle, so the arrow flips between two
            // orientations on each toggle.
            down.animate().rotationBy(180f).setDuration(DURATION).start();
        }
        if (hideView.getVisibility() == View.GONE) {
            animateOpen(hideView);
        } else {
            animateClose(hideView);
        }
    }

    private void animateOpen(View view) {
        // The panel is made visible before the animator starts from height 0, so it grows from
        // nothing up to mHeight.
        view.setVisibility(View.VISIBLE);
        createDropAnimator(view, 0, mHeight).start();
    }

    private void animateClose(final View view) {
        // Closing starts from the panel's current measured height, not from mHeight.
        int origHeight = view.getHeight();
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each frame writes the animated value into the layout height and reassigns the
                // params, so the view is laid out again at the new height.
                layoutParams.height = (int) arg0.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
