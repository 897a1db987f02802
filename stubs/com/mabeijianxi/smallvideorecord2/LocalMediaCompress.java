// Stand-in for the small-video recorder's LocalMediaCompress. No encoder here: "compressing" copies
// the video into a new folder under JianXiCamera's cache path, saves a cover frame beside it (a
// plain grey placeholder when the platform can grab no frame), and returns the copy.
package com.mabeijianxi.smallvideorecord2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalMediaCompress {
    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    public OnlyCompressOverBean startCompress() {
        String[] out = copyWithCover(config.getVideoPath(), config.getCaptureThumbnailsTime());
        // 复制失败时交回原视频
        if (out == null) return new OnlyCompressOverBean(config.getVideoPath(), null);
        return new OnlyCompressOverBean(out[1], out[2]);
    }

    /**
     * Copies a video to &lt;cache&gt;/&lt;time&gt;/&lt;time&gt;.mp4 and its cover to &lt;time&gt;.jpg.
     * Returns {folder, video, cover}, or null when the copy fails.
     */
    static String[] copyWithCover(String source, int coverSecond) {
        if (source == null || !new File(source).isFile()) return null;
        String name = String.valueOf(System.currentTimeMillis());
        File dir = new File(JianXiCamera.getVideoCachePath(), name);
        dir.mkdirs();
        File video = new File(dir, name + ".mp4");
        File cover = new File(dir, name + ".jpg");
        try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(video)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) os.write(buffer, 0, len);
        } catch (IOException e) {
            return null;
        }
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            frame = retriever.getFrameAtTime(coverSecond * 1000000L);
        } catch (Exception e) {
            // 取不到画面：用占位封面
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        try (OutputStream os = new FileOutputStream(cover)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return null;
        }
        return new String[]{dir.getAbsolutePath() + "/", video.getAbsolutePath(), cover.getAbsolutePath()};
    }
}
