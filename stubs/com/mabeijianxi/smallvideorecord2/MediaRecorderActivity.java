// Stand-in for the small-video recorder's recording screen (MediaRecorderActivity). There is no
// camera here: it takes the newest video in the external storage's Movies and DCIM folders as the
// recording, copies it (with a cover frame) into a new folder under JianXiCamera's cache path, opens
// the caller's "over" activity with OUTPUT_DIRECTORY, VIDEO_URI and VIDEO_SCREENSHOT as the
// recorder does, and closes. With no video on the device it closes like a cancelled recording.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.util.Locale;

public class MediaRecorderActivity extends Activity {
    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String MEDIA_RECORDER_CONFIG_KEY = "media_recorder_config_key";
    /** 录制结果所在目录 */
    public static final String OUTPUT_DIRECTORY = "output_directory";
    /** 视频文件路径 */
    public static final String VIDEO_URI = "video_uri";
    /** 封面图路径 */
    public static final String VIDEO_SCREENSHOT = "video_screenshot";

    public static void goSmallVideoRecorder(Activity context, String overGOActivityName, MediaRecorderConfig config) {
        context.startActivity(new Intent(context, MediaRecorderActivity.class)
                .putExtra(OVER_ACTIVITY_NAME, overGOActivityName)
                .putExtra(MEDIA_RECORDER_CONFIG_KEY, config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaRecorderConfig config = (MediaRecorderConfig) getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG_KEY);
        int coverSecond = config == null ? 1 : config.getCaptureThumbnailsTime();
        File cache = new File(JianXiCamera.getVideoCachePath());
        File newest = null;
        for (String folder : new String[]{Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM}) {
            newest = newestVideo(Environment.getExternalStoragePublicDirectory(folder), cache, newest);
        }
        String[] out = newest == null ? null : LocalMediaCompress.copyWithCover(newest.getAbsolutePath(), coverSecond);
        String over = getIntent().getStringExtra(OVER_ACTIVITY_NAME);
        if (out != null && over != null) {
            Intent intent = new Intent();
            intent.setClassName(this, over);
            intent.putExtra(OUTPUT_DIRECTORY, out[0]);
            intent.putExtra(VIDEO_URI, out[1]);
            intent.putExtra(VIDEO_SCREENSHOT, out[2]);
            startActivity(intent);
        }
        finish();
    }

    /** 目录中（不含录制缓存目录）最新的视频 */
    private static File newestVideo(File dir, File cache, File newest) {
        File[] files = dir.listFiles();
        if (files == null || dir.equals(cache)) return newest;
        for (File file : files) {
            if (file.isDirectory()) {
                newest = newestVideo(file, cache, newest);
            } else if (isVideo(file.getName()) && file.length() > 0
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov") || lower.endsWith(".mkv")
                || lower.endsWith(".webm");
    }
}
