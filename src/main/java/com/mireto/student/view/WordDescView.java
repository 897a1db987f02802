/*
 * Shows a popup explaining a word from a reading: a word of type "translation" gets a fixed
 * heading, its translated text and playback of its first attached audio, and any other word shows
 * its text and description with the voice icon hidden. A MediaPlayer owned by the view streams
 * that audio asynchronously, showing the playing icon while it plays and the normal icon on
 * completion. Showing dims the activity window; closing restores it and, through the dismiss
 * listener, stops and releases the player. showAsDropDown measures the content and lifts the popup
 * when it would run past the bottom of the screen.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.ReadInfoWord;
import com.mireto.teacher.callback.TextCallBackListener;

import java.io.IOException;
import java.util.List;

/**
 * 阅读->对应词语解释
 */
public class WordDescView {

    private PopupWindow popWind;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;
    private Activity act;
    private Context mContext;
    private int screenWidth;
    /**
     * Used by showAsDropDown to find the room left below the anchor.
     */
    private int screenHeight;
    private ReadInfoWord word;
    private TextView title;
    private TextView content;
    private ImageView imv_voice;
    private LinearLayout ll_voice;
    /**
     * Set only for translation words with at least one sound; while empty a voice tap does
     * nothing.
     */
    private String voiceUrl;
    /**
     * Created once per view and released when the popup closes.
     */
    private final MediaPlayer mediaPlayer;

    public WordDescView(Activity act, ReadInfoWord word) {
        this.act = act;
        mContext = act.getApplicationContext();
        this.word = word;
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_word_desc, null);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion of playback switches the icon back to its idle image.
                imv_voice.setImageResource(R.mipmap.edu_voice_normal);
            }
        });
        initViews();
        initPopWindow();
    }

    private void initViews() {
        View left = (View) contentView.findViewById(R.id.edu_v_word_desc_left);
        View right = (View) contentView.findViewById(R.id.edu_v_word_desc_right);
        title = (TextView) contentView.findViewById(R.id.edu_v_word_desc_title);
        content = (TextView) contentView.findViewById(R.id.edu_v_word_desc_content);
        imv_voice = (ImageView) contentView.findViewById(R.id.edu_v_word_desc_voice);
        ll_voice = (LinearLayout) contentView.findViewById(R.id.edu_v_word_ll_voice);
        // type===translation 就显示 译文
        if (word != null) {
            if (TextUtils.equals(word.getType(), "translation")) {
                title.setText("译文");
                content.setText(word.getTextDesc());
                imv_voice.setVisibility(View.VISIBLE);
                List<ReadInfoP> childs = word.getSounds();
                boolean notEmpty = (null == childs) ? false : true;
                if (notEmpty && !childs.isEmpty()) {
                    //默认取第一条音频
                    voiceUrl = childs.get(0).getFullPath();
                }
            } else {
                title.setText(word.getText());
                content.setText(word.getTextDesc());
                imv_voice.setVisibility(View.GONE);
            }
        }
        //-------------------------------------------------------------------------------------------------
        ll_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBackListener is called without a null check, so it must be set before a
                // voice tap that starts preparation.
                if (!TextUtils.isEmpty(voiceUrl)) {
                    if (playUrlAsync(voiceUrl)) {
                        callBackListener.onSuccess(false);
                        imv_voice.setImageResource(R.mipmap.edu_voice);
                    }
                }
            }
        });
        // Both side areas close the popup.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 音频播放
     *
     * @param url
     * @return true once preparation has been started
     */
    public boolean playUrlAsync(String url) {
        try {
            // Reset first so a new URL can be set whatever state an earlier playback left the
            // player in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 准备缓冲流.异步方法
            mediaPlayer.prepareAsync();
            // 缓冲完成,播放.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs once asynchronous preparation finishes; errors after this point do not
                    // affect the value already returned.
                    mediaPlayer.start();
                }
            });
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any of the four caught exceptions is printed and reported as false, leaving the icon and
        // listener untouched.
        return false;
    }

    private TextCallBackListener callBackListener;

    private void initPopWindow() {
        // Focusable and full width until setWidth narrows it.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background with outside touchability lets an outside tap close the popup.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way of closing, including dismiss(), so the player is released
                // whenever the popup goes away.
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
                // 释放MediaPlayer
                if (null != mediaPlayer) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                }
            }
        });
    }

    /**
     * Updates only title and content; the voice URL and icon visibility keep the values set at
     * construction.
     */
    public void setDatas(ReadInfoWord w) {
        title.setText(w.getText());
        content.setText(w.getTextDesc());
    }

    /**
     * 设置PopwindonW宽度--根据屏幕
     */
    public void setWidth(double per) {
        // per is a fraction of the screen, e.g. 1080 px × 0.9 = 972 px.
        int width = (int) (screenWidth * per);
        popWind.setWidth(width);
    }


    public void showAsDropDown(View target) {
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        //获取控件的GLOBAL  Rect
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int tagH = target.getHeight();
        // Space from the anchor's bottom edge to the screen bottom, e.g. 1920 − 1500 − 100 = 320
        // px.
        int maxHeight = screenHeight - location[1] - tagH;
        // measure(0, 0) passes UNSPECIFIED specs, yielding the content's natural height.
        popWind.getContentView().measure(0, 0);
        // A 10 dp margin is added so the popup does not touch the screen edge.
        int popH = popWind.getContentView().getMeasuredHeight() + DensityUtil.dip2px(mContext, 10);

        if (popH > maxHeight) {
            // With popH 500 and maxHeight 320 the offset is −180, lifting the popup by the
            // overflow.
            popWind.showAsDropDown(target, 0, maxHeight - popH);
        } else {
            popWind.showAsDropDown(target);
        }
    }

    public void showAtLocation(View target) {
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(target, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // The dismiss listener repeats this alpha reset and also releases the player.
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallBackListener(TextCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public PopupWindow getPopWind() {
        return popWind;
    }
}
