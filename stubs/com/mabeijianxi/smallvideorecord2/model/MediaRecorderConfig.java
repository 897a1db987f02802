// Stand-in for the small-video recorder's com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig:
// the recording settings, built with its Buidler (sic). The stand-in recorder records nothing, so
// only the cover frame time is kept.
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

public final class MediaRecorderConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 取第几秒的画面作封面 */
    private final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler b) {
        captureThumbnailsTime = b.captureThumbnailsTime;
    }

    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    public static class Buidler {
        private int captureThumbnailsTime = 1;

        /**
         * This builder ignores the screen, size, time limit, frame rate and bitrate settings
         * below, while the library's builder keeps them for the recording.
         */
        public Buidler fullScreen(boolean fullScreen) {
            return this;
        }

        public Buidler smallVideoWidth(int smallVideoWidth) {
            return this;
        }

        public Buidler smallVideoHeight(int smallVideoHeight) {
            return this;
        }

        public Buidler recordTimeMax(int recordTimeMax) {
            return this;
        }

        public Buidler recordTimeMin(int recordTimeMin) {
            return this;
        }

        public Buidler maxFrameRate(int maxFrameRate) {
            return this;
        }

        public Buidler videoBitrate(int videoBitrate) {
            return this;
        }

        public Buidler captureThumbnailsTime(int captureThumbnailsTime) {
            this.captureThumbnailsTime = captureThumbnailsTime;
            return this;
        }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
