/*
 * Reads the video, screenshot and output-directory strings from the launching intent under the
 * recorder's keys and posts them together on the default EventBus. It then finishes without
 * setting a layout. Any extra that is missing arrives in the event as null.
 */
package com.mireto.parent.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mireto.parent.entity.VideoUrlEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 小视频录制完成后的落地页：把录好的视频、封面和输出目录通过 VideoUrlEvent 交给发起录制的页面，随即关闭
 */
public class SendSmallVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoUri = getIntent().getStringExtra(MediaRecorderActivity.VIDEO_URI);
        String picUri = getIntent().getStringExtra(MediaRecorderActivity.VIDEO_SCREENSHOT);
        String outPut = getIntent().getStringExtra(MediaRecorderActivity.OUTPUT_DIRECTORY);
        EventBus.getDefault().post(new VideoUrlEvent(videoUri, picUri, outPut));
        finish();
    }
}
