/*
 * Shows a popup panel for recording microphone audio to one file path under external storage,
 * replaying that recording and playing a reference source given through setDatas. The null state
 * of mRecorder and mSoundPlayer tells the click handlers whether recording or playback is running,
 * so each button toggles its action. Every handler stops the other activity first, so recording
 * and playback never overlap. A caller constructs the panel, optionally calls setDatas and
 * setWidth, then shows it with showAsDropDown or showAtLocation.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.view.RecordView;
import com.mireto.teacher.callback.TextCallBackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordPop_new {
    private LayoutInflater inflater;
    private int screenWidth;
    private int screenHeight;
    private Activity act;
    private WindowManager.LayoutParams lp;
    private View contentView;
    private PopupWindow popWind;
    private Context mContext;
    String defaultTargetPath;
    private RecordView btnRecord;
    private ImageView btnReplay;
    private ImageView btnSound;
    MediaPlayer mMediaPlayer;
    MediaRecorder mRecorder;
    private TextCallBackListener dismissCallBack;
    private Sound mSoundPlayer;
    private String refText;
    private List<String> refList = new ArrayList<>();
    private boolean isReturn = true;
    ImageView exit_record;

    public RecordPop_new(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        this.lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_fllow_read_new, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        defaultTargetPath = Environment.getExternalStorageDirectory() + "/record";
        initViews();
        initPopWindow();
    }

    /**
     * Static, so one timestamp is shared by all three buttons and by every instance of this popup.
     */
    private static long lastClickTime = 0L;

    // Returns true while the given interval since the last accepted click has not yet passed
    public static boolean isFastClick(int intervalMillis) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not move lastClickTime: with an interval of 1000, a click at 5000
        // is accepted, one at 5600 is rejected, and one at 6100 is accepted again.
        if (timeD < intervalMillis) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    private String jsonStr = "";

    private void initViews() {

        btnRecord = contentView.findViewById(R.id.btnRecord);
        btnReplay = (ImageView) contentView.findViewById(R.id.btnReplay);
        btnSound = (ImageView) contentView.findViewById(R.id.btnRed);
        exit_record = contentView.findViewById(R.id.exit_record);

        // The countdown set here ends through the listener at the bottom of this method, which
        // stops the recording.
        btnRecord.setCountdownTime(60);
        btnRecord.setModel(1);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick(1000)) {
                    return;
                }
                // Any playback is stopped before recording starts or stops, so the recorder never
                // competes with the player.
                stopPlay();
                // A non-null recorder means a recording is in progress, so this click stops it;
                // otherwise it starts one.
                if (null != mRecorder) {
                    recordStop();
                } else {
                    recordStart();
                }
            }
        });

        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick(1000)) {
                    return;
                }
                recordStop();
                // Any active player is stopped, even one playing the reference source, so a click
                // while anything is playing only stops it.
                if (null != mSoundPlayer) {
                    stopPlay();
                } else {
                    play(1);
                }
            }
        });

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick(1000)) {
                    return;
                }
                recordStop();
                if (null != mSoundPlayer) {
                    stopPlay();
                } else {
                    play(2);
                }
            }
        });

        exit_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleAll();
            }
        });

        btnRecord.setOnCountDownListener(new RecordView.OnCountDownListener() {
            @Override
            public void onCountDown() {
                recordStop();
            }
        });
    }

    /**
     * Type 1 plays the recorded file and any other type plays refText. The icon is switched to its
     * playing state before the source is checked, and it is reset at the end if nothing could
     * start.
     */
    public void play(int type) {
        if (type == 1) {
            btnReplay.setImageResource(R.mipmap.new_stop);
        } else {
            btnSound.setImageResource(R.mipmap.new_sound_play);
        }
        if (null == mSoundPlayer) {
            mSoundPlayer = new Sound();
            // The completion listener captures type, so it restores the icon of the button that
            // started this player.
            mSoundPlayer.setOnCompletionListener(sound -> {
                mSoundPlayer.release();
                mSoundPlayer = null;
                if (type == 1) {
                    btnReplay.setImageResource(R.mipmap.new_play);
                } else {
                    btnSound.setImageResource(R.mipmap.new_sound);
                }
            });
        }
        try {
            if (type == 1) {
                File file = new File(defaultTargetPath);
                if (file.exists()) {
                    mSoundPlayer.setDataSource(defaultTargetPath);
                    mSoundPlayer.start();
                    return;
                }
            } else {
                if (!TextUtils.isEmpty(refText)) {
                    mSoundPlayer.setUrlSource(refText);
                    mSoundPlayer.start();
                    return;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the recorded file does not exist, refText is empty, or setting the source
        // threw IOException. The player is discarded so the next click creates a new one.
        mSoundPlayer.release();
        mSoundPlayer = null;
        if (type == 1) {
            btnReplay.setImageResource(R.mipmap.new_play);
        } else {
            btnSound.setImageResource(R.mipmap.new_sound);
        }
    }

    /**
     * Both icons are reset because the player does not record which button started it.
     */
    public void stopPlay() {
        if (null != mSoundPlayer) {
            mSoundPlayer.release();
            mSoundPlayer = null;
            btnReplay.setImageResource(R.mipmap.new_play);
            btnSound.setImageResource(R.mipmap.new_sound);
        }
    }


    private void initPopWindow() {
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(false);
        // Overrides the focusable true passed to the constructor, so the popup does not take focus
        // from the activity.
        popWind.setFocusable(false);
        // A PopupWindow keeps a single dismiss listener, so setting another one through getPopWind
        // replaces this one.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refList.clear();
            }
        });
    }

    /**
     * Running recording and playback are stopped so that nothing from the previous reference
     * carries over to the new one.
     */
    public void setDatas(String refText) {
        this.refText = refText;
        recordStop();
        stopPlay();
    }


    public void cancleAll() {
        recordStop();
        stopPlay();
        if (popWind.isShowing()) {
            dismiss();
        }
    }


    private void recordStart() {
        btnRecord.start();
        isReturn = false;

        // MediaRecorder needs this call order: source, then format, then output file and encoder,
        // then prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(defaultTargetPath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            btnRecord.cancel();
            mRecorder.release();
            mRecorder = null;
        }

    }

    private void recordStop() {
        // The countdown is cancelled even when nothing is recording, and a null recorder returns
        // early, so every handler can call this without checking state.
        btnRecord.cancel();
        if (null == mRecorder) {
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }


    public void setWidth(double percent) {
        // For example, a percent of 0.8 on a 1080-pixel-wide screen gives 864.
        int width = (int) (screenWidth * percent);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing()) return;
        int[] locationCords = new int[2];
        v.getLocationOnScreen(locationCords);
        int vHeight = v.getHeight();
        // height is the space between the anchor's bottom edge and the bottom of the screen.
        int height = screenHeight - locationCords[1] - vHeight;
        // Measuring with 0 specs asks for the content's unconstrained size, because the popup has
        // not been laid out yet.
        popWind.getContentView().measure(0, 0);
        int measuredHeight = popWind.getContentView().getMeasuredHeight();
        measuredHeight += DensityUtil.dip2px(mContext, 10.0F);
        // If the content plus margin does not fit, the popup is shifted up by the shortfall. With
        // a screen height of 1920, an anchor top of 1500 and an anchor height of 200, height is
        // 220. A content height of 300 plus a margin of 30 gives 330, so the y offset is -110.
        if (measuredHeight > height) {
            popWind.showAsDropDown(v, 0, height - measuredHeight);
        } else {
            popWind.showAsDropDown(v);
        }
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        // Places the popup at the bottom of the anchor view's window with no offset.
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setDismissCallBack(TextCallBackListener dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }


    public PopupWindow getPopWind() {
        return popWind;
    }
}
