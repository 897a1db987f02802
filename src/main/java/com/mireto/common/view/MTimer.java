/*
 * Timer task that eases a LoopView onto the nearest item boundary, moving totalScrollY by a tenth
 * of the remaining distance on each tick and posting 1000 after each move and 3000 once done.
 */
package com.mireto.common.view;

import java.util.Timer;
import java.util.TimerTask;

final class MTimer extends TimerTask {
	int remainingScroll;
    int step;
    final int startOffset;
	final LoopView loopView;
    final Timer timer;

    
    MTimer(LoopView loopview, int startOffset, Timer timer)
    {
    	loopView = loopview;
        this.startOffset = startOffset;
        this.timer = timer;
        // Integer.MAX_VALUE marks that the distance is still to be worked out on the first run.
        remainingScroll = Integer.MAX_VALUE;
        step = 0;
    }
   
    @Override
    public final void run()
    {
        if (remainingScroll == Integer.MAX_VALUE)
        {
            if (startOffset < 0)
            {
                // With an item height of 40, an offset of 25 is past half and goes on to the next
                // boundary (15), while 10 goes back (-10).
                if ((float)(-startOffset) > (loopView.spacingMultiplier * loopView.maxTextHeight) / 2.0F)
                    remainingScroll = (int)(-loopView.spacingMultiplier * loopView.maxTextHeight - (float)startOffset);
                else
                    remainingScroll = -startOffset;
            } else
            if ((float)startOffset > (loopView.spacingMultiplier * loopView.maxTextHeight) / 2.0F)
                remainingScroll = (int)(loopView.spacingMultiplier * loopView.maxTextHeight - (float)startOffset);
            else
                remainingScroll = -startOffset;
        }
        // The step is truncated but is at least one pixel, so the loop always ends.
        step = (int)((float)remainingScroll * 0.1F);
        if (step == 0)
            if (remainingScroll < 0)
                step = -1;
            else
                step = 1;
        if (Math.abs(remainingScroll) <= 0)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(3000);
        } else
        {
            loopView.totalScrollY = loopView.totalScrollY + step;
            loopView.handler.sendEmptyMessage(1000);
            remainingScroll -= step;
        }
    }
}
