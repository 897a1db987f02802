/*
 * Animates a top view and a bottom view in or out as a pair and keeps their visibility in step
 * with the animation. setVisible compares the request with isVisible and starts the animations
 * only when no earlier one is running. The shared listener makes the views VISIBLE when a show
 * starts and GONE when a hide ends, then clears the flags. Either view may be null, and the views
 * should be set before setVisible is called.
 */
package com.mireto.aliyunplayerlib.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mireto.R;

public class TopBottomInOutController {

    private View mTopView;
    private View mBottomView;

    /**
     * While either flag is true, setVisible ignores every request, so a show asked for during a
     * hide is dropped, not queued.
     */
    private boolean mInHiding = false;
    private boolean mInShowing = false;

    protected void setTopView(View mTopView) {
        this.mTopView = mTopView;
    }

    protected void setBottomView(View mBottomView) {
        this.mBottomView = mBottomView;
    }

    protected void setVisible(boolean visible) {
        if (mTopView == null && mBottomView == null) {
            return;
        }
        if (visible) {
            // Both views share one listener and one flag, so the flag is raised once before either
            // animation starts.
            if (!mInShowing && !mInHiding && !isVisible()) {
                mInShowing = true;
                if (mTopView != null) {
                    Animation ani1 = AnimationUtils.loadAnimation(mTopView.getContext(), R.anim.top_in);
                    ani1.setAnimationListener(mAnimListener);
                    mTopView.startAnimation(ani1);
                }
                if (mBottomView != null) {
                    Animation ani2 = AnimationUtils.loadAnimation(mBottomView.getContext(), R.anim.bottom_in);
                    ani2.setAnimationListener(mAnimListener);
                    mBottomView.startAnimation(ani2);
                }
            }
        } else {
            // Hiding goes ahead if at least one view is VISIBLE; the views turn GONE only when an
            // animation ends, so they stay drawn during the out animation.
            if (!mInShowing && !mInHiding && isVisible()) {
                mInHiding = true;
                if (mTopView != null) {
                    Animation ani1 = AnimationUtils.loadAnimation(mTopView.getContext(), R.anim.top_out);
                    ani1.setAnimationListener(mAnimListener);
                    mTopView.startAnimation(ani1);
                }
                if (mBottomView != null) {
                    Animation ani2 = AnimationUtils.loadAnimation(mBottomView.getContext(), R.anim.bottom_out);
                    ani2.setAnimationListener(mAnimListener);
                    mBottomView.startAnimation(ani2);
                }
            }
        }
    }

    /**
     * True if either view is VISIBLE, so with top GONE and bottom VISIBLE the pair counts as shown
     * and setVisible(true) does nothing.
     */
    protected boolean isVisible(){
        if (mTopView != null && mTopView.getVisibility() == View.VISIBLE){
            return true;
        }
        if (mBottomView != null && mBottomView.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    /**
     * 动画监听器
     */
    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Views become VISIBLE at the start of a show so the in animation can be seen; each
            // view's animation calls this, and the second call finds both already VISIBLE.
            if (mInShowing) {
                if (mTopView != null) {
                    mTopView.setVisibility(View.VISIBLE);
                }
                if (mBottomView != null) {
                    mBottomView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The first animation to end hides both views and clears the flags, so the second end
            // finds nothing to do; a new setVisible call can then start while the other view is
            // still animating.
            if (mInHiding) {
                if (mTopView != null) {
                    mTopView.setVisibility(View.GONE);
                }
                if (mBottomView != null) {
                    mBottomView.setVisibility(View.GONE);
                }
                mInHiding = false;
            }
            if (mInShowing) {
                mInShowing = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
