/*
 * Slides one View in from the right and out to the right using the right_in and right_out
 * animations. The two flags let only one animation run at a time, and a request made while one is
 * running is dropped rather than queued. Showing sets VISIBLE when the animation starts. Hiding
 * sets GONE when it ends, so the view stays drawn during the slide-out. setView must be called
 * before setVisible has any effect.
 */
package com.mireto.aliyunplayerlib.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mireto.R;

public class RightInOutController {

    private View mView;
    /**
     * At most one of these flags is true at a time. They are set by setVisible and cleared in
     * onAnimationEnd.
     */
    private boolean mInHiding = false;
    private boolean mInShowing = false;

    /**
     * One listener is shared by both animations, and it tells them apart only through the flags.
     */
    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (mInShowing && mView != null) {
                mView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mInHiding) {
                if (mView != null) {
                    mView.setVisibility(View.GONE);
                }
                mInHiding = false;
            }
            if (mInShowing) {
                mInShowing = false;
            }
        }
    };

    protected void setView(View v) {
        mView = v;
    }

    protected void setVisible(boolean visible) {
        if (mView == null) {
            return;
        }
        if (visible) {
            // This starts only when nothing is animating and the view is not VISIBLE. A second
            // setVisible(true) during the slide-in, or on a view already shown, does nothing.
            if (!mInShowing && !mInHiding && !isVisible()) {
                mInShowing = true;
                if (mView != null) {
                    Animation ani = AnimationUtils.loadAnimation(mView.getContext(), R.anim.right_in);
                    ani.setAnimationListener(mAnimListener);
                    mView.startAnimation(ani);
                }
            }

        } else {
            // A hide requested while the slide-in runs is ignored, so the view ends up shown even
            // though the caller last asked for hidden.
            if (!mInShowing && !mInHiding && isVisible()) {
                mInHiding = true;
                if (mView != null) {
                    Animation ani = AnimationUtils.loadAnimation(mView.getContext(), R.anim.right_out);
                    ani.setAnimationListener(mAnimListener);
                    mView.startAnimation(ani);
                }
            }
        }
    }

    protected boolean isVisible() {
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

}
