/*
 * Timer tick that drives a fling on LoopView. Each run moves totalScrollY by a step taken from the
 * current velocity, slows the velocity by 20 and posts message 1000 to loopView's handler. Once
 * the velocity falls to 20 or below, it cancels the timer and posts 2000 instead. When isLoop is
 * false, the scroll is clamped to the list ends.
 */
package com.mireto.common.view;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
    /**
     * Holds Integer.MAX_VALUE until the first run sets the real starting speed.
     */
    float velocity;
    final LoopView loopView;
    final float initialVelocity;
    final Timer timer;

    LoopTimerTask(LoopView loopView, float initialVelocity, Timer timer) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
        this.timer = timer;
        // 标记速度尚未初始化
        velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (velocity == Integer.MAX_VALUE) {
            // The starting speed is capped at ±2000; an initialVelocity of -3500 becomes -2000.
            if (Math.abs(initialVelocity) > 2000.0F) {
                if (initialVelocity > 0)
                    velocity = 2000.0F;
                else
                    velocity = -2000.0F;
            } else {
                velocity = initialVelocity;
            }
        }
        // An initialVelocity of 0 stops on the very first tick.
        if (Math.abs(velocity) >= 0 && Math.abs(velocity) <= 20) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }

        // The step is velocity/100 truncated: at 2000 the scroll moves 20, at 150 it moves 1;
        // positive velocity lowers totalScrollY.
        int i = (int) ((velocity * 10) / 1000);

        loopView.totalScrollY = loopView.totalScrollY - i;
        if (!loopView.isLoop) {
            // The bounds lie positon rows above and (size-1-positon) rows below, each row
            // spacingMultiplier*maxTextHeight high. On a hit the velocity becomes ±40, pointing
            // away from the edge; the decrement below cuts this to ±20, so the next tick ends the
            // fling.
            if (loopView.totalScrollY <= (int) (-loopView.positon * (loopView.spacingMultiplier * loopView.maxTextHeight))) {
                velocity = 40f;
                loopView.totalScrollY = (int) (-loopView.positon * (loopView.spacingMultiplier * loopView.maxTextHeight));
            } else if (loopView.totalScrollY >= (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.spacingMultiplier * loopView.maxTextHeight))) {
                loopView.totalScrollY = (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.spacingMultiplier * loopView.maxTextHeight));
                velocity = -40f;
            }
        }
        // Moves the velocity 20 closer to zero on each tick, so a start of 2000 stops after 99
        // moving ticks.
        if (velocity < 0)
            velocity = velocity + 20;
        else
            velocity = velocity - 20;
        loopView.handler.sendEmptyMessage(1000);
    }
}
