// Stand-in for the small-video recorder's com.mabeijianxi.smallvideorecord2.Log: writes to
// android.util.Log.
package com.mabeijianxi.smallvideorecord2;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
