// Stand-in for the small-video recorder's com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean:
// the result of LocalMediaCompress.
package com.mabeijianxi.smallvideorecord2.model;

public class OnlyCompressOverBean {
    private final String videoPath;
    private final String picPath;

    public OnlyCompressOverBean(String videoPath, String picPath) {
        this.videoPath = videoPath;
        this.picPath = picPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /** 封面图路径 */
    public String getPicPath() {
        return picPath;
    }
}
