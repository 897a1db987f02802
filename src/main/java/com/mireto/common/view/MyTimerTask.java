/*
 * Timer task that scrolls a LoopView from its selected item to targetIndex at 10 pixels per tick,
 * posting 1000 after each move and 2000 once it is within a pixel of the target.
 */
package com.mireto.common.view;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
	float remainingDistance;
    float velocity;
	final LoopView loopView;
	final int targetIndex;
    final Timer timer;

    
    MyTimerTask(LoopView loopview, int targetIndex, Timer timer)
    {
    	loopView = loopview;
        this.targetIndex = targetIndex;
        this.timer = timer;
        remainingDistance = Integer.MAX_VALUE;
        velocity = 0.0F;
    }
   
    @Override
    public final void run()
    {
        if (remainingDistance == Integer.MAX_VALUE)
        {
            // The distance is the item difference times the item height; the velocity takes the
            // opposite sign.
            remainingDistance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.spacingMultiplier * loopView.maxTextHeight;
            if (targetIndex > LoopView.getSelectItem(loopView))
                velocity = -1000F;
            else
                velocity = 1000F;
        }
        if (Math.abs(remainingDistance) < 1.0F)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else
        {
            int i = (int)(velocity * 10F / 1000F);
            // The last step is clamped to what remains: 75 pixels take seven steps of 10 and then
            // one of 5.
            if (Math.abs(remainingDistance) < (float)Math.abs(i))
                i = (int)(-remainingDistance);
            loopView.totalScrollY = loopView.totalScrollY - i;
            remainingDistance = remainingDistance + (float)i;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
