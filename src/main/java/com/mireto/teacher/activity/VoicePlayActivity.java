/*
 * Plays one audio URL from the intent with a `MediaPlayer`, spinning an image while it plays and
 * moving a seek bar from a timer every 50 ms. `playStatu` is 1 once `onPrepared` has started
 * playback and 0 after a stop or completion. Pausing stops the player and saves `currentPosition`.
 * Resuming resets the player, prepares it again and seeks back to that position. A call-state
 * listener stops playback when the phone rings and restarts it when the call ends. `onDestroy`
 * unregisters the listener, releases the player and cancels the timer.
 */
package com.mireto.teacher.activity;

import android.animation.ObjectAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.StatusBarUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VoicePlayActivity extends BaseActivity {

    private String url;
    private String title;
    private LinearLayout playButton;
    private LinearLayout replayButton;
    /**
     * True while the user drags the thumb, so the timer task does not overwrite the drag position.
     */
    private boolean isSeekBarChanging;
    private int playStatu = 0;
    private MediaPlayer mediaPlayer;//播放控制类
    private SeekBar seekBar;
    private ObjectAnimator objectAnimator;
    private ImageView imv_back;
    private ImageView imv_play;
    private ImageView bt_play;
    private boolean isCellPlay;//电话在播放暂停切换用
    /**
     * In milliseconds; it is set to 0 on completion and on replay, so the next prepare starts from
     * the beginning.
     */
    private int currentPosition;//当前播放音频位置
    private Timer timer;
    private PhoneStateListener phoneStateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_voice_play);
        url = this.getIntent().getStringExtra("url");
        title = this.getIntent().getStringExtra("title");
        initView();
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_act_voice_header);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_title.setText(title);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        mediaPlayer = new MediaPlayer();
        imv_play = (ImageView) findViewById(R.id.edu_act_voice_play);
        // One full turn every 10000 ms at constant speed, repeated forever. API 19+ pauses and
        // resumes the turn; older versions cancel it and start again from 0 degrees.
        objectAnimator = ObjectAnimator.ofFloat(imv_play, "rotation", 0f, 360f);
        objectAnimator.setDuration(10000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        seekBar = (SeekBar) findViewById(R.id.playSeekBar);
        seekBar.setOnSeekBarChangeListener(new MySeekBar());

        playButton = (LinearLayout) findViewById(R.id.playButton);
        bt_play = (ImageView) findViewById(R.id.edu_f_imv_play);
        playButton.setOnClickListener(new PalyListener());

        replayButton = (LinearLayout) findViewById(R.id.replayButton);
        TelephonyManager phoneyMana = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        phoneStateListener = new myPhoneStateListener();
        // Registered here and removed with `LISTEN_NONE` in `onDestroy`.
        phoneyMana.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);//来电状态
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoicePlayActivity.this.finish();
            }
        });

        imv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
                // The large play image hides itself after the first tap; from then on `bt_play`
                // shows the play or stop state.
                imv_play.setVisibility(View.GONE);
            }
        });

        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `setDataSource` in `play()` needs an idle player, so the player is reset before
                // playing again from 0.
                mediaPlayer.reset();//重置音频，回到初始状态
                currentPosition = 0;
                play();
            }
        });

        //播放完毕
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion puts the state back to stopped with position 0, so a later tap
                // restarts the clip from the beginning.
                playStatu = 0;
                currentPosition = 0;
                bt_play.setImageResource(R.mipmap.edu_play_voice);
                if (Build.VERSION.SDK_INT >= 19) {
                    objectAnimator.pause();
                } else {
                    objectAnimator.cancel();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Released before the field is set to null; the timer task checks for null before touching
        // the player.
        mediaPlayer.release();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    private class PalyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stop is used instead of pause, so resuming needs a full reset and prepare; the
            // position is read before stopping.
            if (playStatu == 1) {
                currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                playStatu = 0;
                bt_play.setImageResource(R.mipmap.edu_play_voice);
                // `purge` only drops cancelled tasks; the progress task keeps running until the
                // next `play()` or `onDestroy`.
                timer.purge();//清除已取消的任务
                //API19 以上可用，暂停动画
                if (Build.VERSION.SDK_INT >= 19) {
                    objectAnimator.pause();
                } else {
                    objectAnimator.cancel();
                }
            } else {
                // The reset makes `setDataSource` valid whether the player was stopped, completed
                // or never started.
                mediaPlayer.reset();
                //API19 以上可用，开始\恢复动画
                if (Build.VERSION.SDK_INT >= 19) {
                    objectAnimator.resume();
                } else {
                    objectAnimator.start();
                }

                play();
            }
        }
    }

    /**
     * 来电状态监听
     */
    private class myPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                // Only idle and ringing are handled; other states are ignored.
                case TelephonyManager.CALL_STATE_IDLE://挂机状态，可能是拨号之前，或者拨号结束（不论有没有连通）
                    // `isCellPlay` is set only when ringing interrupted active playback, so a call
                    // that ends without interrupting anything does not start audio.
                    if (isCellPlay) {//正在播放，但被打断
                        isCellPlay = false;
                        mediaPlayer.reset();
                        objectAnimator.start();
                        play();
                    }

                    break;

                case TelephonyManager.CALL_STATE_RINGING://响铃状态

                    // Both checks must hold, so a ring while stopped or still preparing leaves the
                    // player alone.
                    if (mediaPlayer.isPlaying() && playStatu == 1) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
                        isCellPlay = true;
                        bt_play.setImageResource(R.mipmap.edu_play_voice);
                        timer.purge();//清除已取消的任务
                        //API19 以上可用，暂停动画
                        if (Build.VERSION.SDK_INT >= 19) {
                            objectAnimator.pause();
                        } else {
                            objectAnimator.cancel();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Expects a player in the idle state. A null or empty URL, or an exception from the setup
     * calls, shows an error toast instead of playing.
     */
    private void play() {

        if (!TextUtils.isEmpty(url)) {

            try {

                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        mp.start();
                        // Playback starts at 0 and then jumps to the saved position; for example,
                        // `currentPosition` 30000 resumes at 30 s.
                        mp.seekTo(currentPosition);//偏移至指定位置
                        playStatu = 1;
                        bt_play.setImageResource(R.mipmap.edu_stop_voice);
                        // The maximum is the duration in milliseconds, which matches the unit the
                        // timer writes as progress.
                        seekBar.setMax(mediaPlayer.getDuration());
                        //动画开始
                        objectAnimator.start();
                    }
                });

                // The old timer is cancelled so that only one progress task updates the bar after
                // repeated plays.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Runs on the timer's thread every 50 ms with no initial delay; any exception from
                // reading the position or setting progress is only printed.
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (!isSeekBarChanging && mediaPlayer != null) {
                            try {
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, 50);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "播放出错", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                System.out.println(e);
            }
        } else {
            Toast.makeText(getApplicationContext(), "播放出错", Toast.LENGTH_LONG).show();
        }
    }

    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = true;
        }

        /**
         * Letting go of the thumb clears the flag, so the timer resumes updating the bar.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            // Progress is in milliseconds, so it can be passed straight to seekTo.
            // A stopped player can't seek; play() starts from currentPosition instead.
            if (playStatu == 1 && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(seekBar.getProgress());
            } else {
                currentPosition = seekBar.getProgress();
            }
        }
    }
}
