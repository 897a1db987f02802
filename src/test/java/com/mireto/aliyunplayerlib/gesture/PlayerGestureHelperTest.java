/*
 * Feeds synthetic down and move events to PlayerGestureHelper and records which listener callback
 * fires as a letter. Each drag gives the helper one down and two identical scroll steps. The test
 * reads the gesture mode afterwards. The player size must be set before dragging so the start x
 * can be placed left or right.
 */
package com.mireto.aliyunplayerlib.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.mireto.aliyunplayerlib.gesture.PlayerGestureHelper.GestureMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drag on the player picks one mode on its first step: sideways seeks, up/down on the left is brightness, on the right volume. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGestureHelperTest {

    /**
     * Letters in call order: B brightness, V volume, P progress; the other callbacks are ignored.
     */
    private final StringBuilder calls = new StringBuilder();
    private final PlayerGestureHelper helper = new PlayerGestureHelper(RuntimeEnvironment.getApplication(),
            new PlayerGestureHelper.OnPlayerGestureListener() {
                public void onGestureBrightness(MotionEvent a, MotionEvent b, float x, float y) { calls.append('B'); }
                public void onGestureVolume(MotionEvent a, MotionEvent b, float x, float y) { calls.append('V'); }
                public void onGestureProgress(MotionEvent a, MotionEvent b, float x, float y) { calls.append('P'); }
                public void onGestureSingleTap(MotionEvent e) { }
                public void onGestureDoubleTap(MotionEvent e) { }
                public void onDown(MotionEvent e) { }
            });

    /**
     * Down at y 100 and a move after 10 ms. The second onScroll is the one that reaches the
     * listener, so a drag that picks a mode adds exactly one letter.
     */
    private GestureMode drag(float startX, float dx, float dy) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, startX, 100, 0);
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, startX + dx, 100 + dy, 0);
        helper.onDown(down);
        helper.onScroll(down, move, dx, dy);   // picks the mode, is not passed on
        helper.onScroll(down, move, dx, dy);
        return helper.getGestureMode();
    }

    @Test
    public void firstStepPastTheSlopPicksTheMode() {
        // 800 by 450: a start at x 100 lies in the left part and x 700 in the right.
        helper.setPlayerSize(800, 450);
        // dx and dy both 60 still give PROGRESS, so an equal diagonal counts as sideways.
        assertEquals(GestureMode.PROGRESS, drag(300, 60, 60));
        assertEquals(GestureMode.BRIGHTNESS, drag(100, 0, 60));
        assertEquals(GestureMode.VOLUME, drag(700, 0, -60));
        assertEquals("PBV", calls.toString());
        // NONE right after a VOLUME drag shows the mode does not carry over from one drag to the
        // next.
        assertEquals(GestureMode.NONE, drag(700, 1, 1));   // within the slop nothing happens
        assertEquals("PBV", calls.toString());
    }
}
