package com.mireto.aliyunplayerlib.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * Milliseconds as "mm:ss", or "HH:mm:ss" from one hour up. Negative values count as 0.
     */
    public static String formatTime(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
