// Stand-in for the small-video recorder's com.mabeijianxi.smallvideorecord2.JianXiCamera: where
// recordings and compressed videos are kept (default: DCIM/mabeijianxi/).
package com.mabeijianxi.smallvideorecord2;

import android.os.Environment;

public class JianXiCamera {
    private static String videoCachePath;

    public static String getVideoCachePath() {
        if (videoCachePath == null) {
            videoCachePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/mabeijianxi/";
        }
        return videoCachePath;
    }
}
