/*
 * Lets callers pick a page transition. CubeOut installs a transformer that rotates neighbouring
 * pages around their shared edge, and any other value removes the transformer for plain sliding.
 */
package com.mireto.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带翻页动画的 ViewPager（CubeOut：立方体外翻；Standard：普通平移）
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, CubeOut
    }

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.CubeOut) {
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Pages fully off screen get their rotation reset, so they lie flat when they
                    // scroll back in.
                    if (position < -1 || position > 1) {
                        page.setRotationY(0);
                        return;
                    }
                    // The left page turns about its right edge and the right page about its left;
                    // at position -0.5 the left page is rotated -45 degrees.
                    page.setPivotX(position < 0 ? page.getWidth() : 0);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(90f * position);
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }
}
