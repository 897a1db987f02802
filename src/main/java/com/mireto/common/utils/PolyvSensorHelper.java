/*
 * Rotates an activity between portrait and landscape as the device is physically turned, using an
 * OrientationEventListener that runs between enable and disable. toggle sets switchFlag, which
 * must be true for any rotation, and isLandscape, which arms the next turn. That flag flips once
 * the screen matches the device position, which then allows the opposite turn. The activity is
 * held through a WeakReference, so events that arrive after it is gone are ignored.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * 传感器辅助类：根据设备方向切换横竖屏
 */
public class PolyvSensorHelper {

    private boolean switchFlag;
    private boolean isLandscape;
    private OrientationEventListener eventListener;

    public PolyvSensorHelper(Activity activity) {
        final WeakReference<Activity> wr_activity = new WeakReference<Activity>(
                activity);
        eventListener = new OrientationEventListener(
                activity.getApplicationContext()) {

            @Override
            public void onOrientationChanged(int orientation) {
                Activity activity = wr_activity.get();
                if (activity == null)
                    return;

                boolean isPortrait = PolyvScreenUtils.isPortrait(activity);
                // Angles of 0 to 10, 350 and up, and 170 to 190 count as upright. -1, an unknown
                // orientation, and angles between the bands change nothing.
                if ((orientation > -1 && orientation <= 10) || (orientation >= 350)
                        || (orientation <= 190 && orientation >= 170)) {
                    if (!isPortrait && switchFlag
                            && !isLandscape) {
                            PolyvScreenUtils.setPortrait(activity);
                    }
                    if (isPortrait && !isLandscape) {
                        isLandscape = !isLandscape;
                    }
                } else if ((orientation <= 100 && orientation >= 80)
                        || (orientation <= 280 && orientation >= 260)) {
                    // Example: after toggle(true, false) on a portrait screen, an upright reading
                    // sets isLandscape to true. Turning to 90 then calls setLandscape, the next
                    // sideways reading resets the flag to false, and turning back upright calls
                    // setPortrait.
                    if (isPortrait && switchFlag
                            && isLandscape) {
                        PolyvScreenUtils.setLandscape(activity);
                    }
                    if (!isPortrait && isLandscape) {
                        isLandscape = !isLandscape;
                    }
                }
            }
        };
    }

    public void enable() {
        eventListener.enable();
    }

    public void disable() {
        eventListener.disable();
    }

    public void toggle(boolean switchFlag, boolean isLandscape) {
        this.switchFlag = switchFlag;
        this.isLandscape = isLandscape;
    }
}
