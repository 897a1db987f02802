/*
 * Turns touches on a full-size overlay into player controls: a vertical drag on the left half sets
 * window brightness, a vertical drag on the right half sets music-stream volume, and a horizontal
 * drag seeks. Touch events go from onTouch to a GestureDetector backed by PlayerGestureHelper,
 * which picks one mode per drag and calls back into MyPlayerGestureListener. That listener
 * captures baseline values on each down, computes new values from the total offset since the down,
 * applies brightness and volume itself and reports every result to the GestureListener. On lift or
 * cancel, onTouch reports the final seek position and the end of the scroll.
 */
package com.mireto.aliyunplayerlib.gesture;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 上下左右滑动手势处理控件
 */
public class GestureView extends View implements View.OnTouchListener {

    /**
     * Host activity window, fetched on each down from the GestureListener; when it is null,
     * brightness is still computed and reported but not applied to the screen.
     */
    private Window mWindow;
    private boolean mGestureEnable = true;
    private PlayerGestureHelper mGestureHelper;
    private GestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    /**
     * Baselines captured in onDown, so each drag is computed from where the gesture started rather
     * than by adding per-event distances.
     */
    private int mMaxVolume = 0;
    private int mOldVolume = 0;
    private float mOldBrightness = 0.0f;
    private int mDuration = 0;
    private int mOldProgress = 0;
    /**
     * Latest seek position from onGestureProgress, held until lift so onTouch can report it in
     * onGestureProgressUp.
     */
    private int mNewProgress = 0;

    public GestureView(Context context) {
        super(context);
        init();
    }

    public GestureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGestureHelper = new PlayerGestureHelper(getContext(), new MyPlayerGestureListener());
        mGestureDetector = new GestureDetector(getContext(), mGestureHelper);
        // Posted so the size is read after the view has been laid out, when getWidth and getHeight
        // are no longer 0; the helper needs the width to split the left and right halves.
        post(new Runnable() {
            @Override
            public void run() {
                mGestureHelper.setPlayerSize(getWidth(), getHeight());
            }
        });
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureEnable) {
            // Read before the event reaches the detector; the helper resets the mode only on the
            // next down, so here it still names the mode of the drag that is ending.
            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                PlayerGestureHelper.GestureMode gestureMode = mGestureHelper.getGestureMode();
                if (gestureMode == PlayerGestureHelper.GestureMode.PROGRESS && mGestureListener != null) {
                    mGestureListener.onGestureProgressUp(mNewProgress, mDuration);
                }
                if (gestureMode == PlayerGestureHelper.GestureMode.PROGRESS
                        || gestureMode == PlayerGestureHelper.GestureMode.BRIGHTNESS
                        || gestureMode == PlayerGestureHelper.GestureMode.VOLUME) {
                    if (mGestureListener != null) {
                        mGestureListener.onScrollGestureEnd();
                    }
                }
            }
            // The helper's onDown returns true, so the detector claims the gesture and this view
            // keeps receiving its later events.
            return mGestureDetector.onTouchEvent(event);
        }
        // While disabled, events are not consumed and pass on to views underneath.
        return false;
    }

    public void setGestureEnable(boolean gestureEnable) {
        this.mGestureEnable = gestureEnable;
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.mGestureListener = gestureListener;
    }

    class MyPlayerGestureListener implements PlayerGestureHelper.OnPlayerGestureListener {

        /**
         * 手势调节亮度
         */
        @Override
        public void onGestureBrightness(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mGestureEnable || mGestureListener == null) {
                return;
            }
            // Upward movement gives a positive delta because y grows downward, and a swipe of the
            // full height changes brightness by 2 before clamping; for example, a baseline of 0.5
            // and a 200 px upward swipe on a 1000 px view give 0.5 + 0.4 = 0.9.
            float delatY = e1.getY() - e2.getY();
            float gry_brightness = mOldBrightness + (2 * delatY / getHeight());
            if (gry_brightness < 0) {
                gry_brightness = 0f;
            } else if (gry_brightness > 1.0f) {
                gry_brightness = 1.0f;
            }
            if (mWindow != null) {
                WindowManager.LayoutParams attributes = mWindow.getAttributes();
                attributes.screenBrightness = gry_brightness;
                mWindow.setAttributes(attributes);
            }
            mGestureListener.onGestureBrightness(gry_brightness);
        }

        /**
         * 手势调节音量大小
         */
        @Override
        public void onGestureVolume(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mGestureEnable || mGestureListener == null) {
                return;
            }
            float delatY = e1.getY() - e2.getY();
            // The cast truncates toward zero; for example, a maximum of 15, a baseline of 5 and a
            // 100 px upward swipe on a 1000 px view give 5 + 15*2*100/1000 = 8.
            int gryVolume = (int) (mOldVolume + (mMaxVolume * 2 * delatY / getHeight()));
            if (gryVolume < 0) {
                gryVolume = 0;
            } else if (gryVolume > mMaxVolume) {
                gryVolume = mMaxVolume;
            }
            // FLAG_PLAY_SOUND asks the system to play its volume-change sound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gryVolume, AudioManager.FLAG_PLAY_SOUND);
            mGestureListener.onGestureVolume(gryVolume, mMaxVolume);
        }

        /**
         * 手势调节播放进度
         */
        @Override
        public void onGestureProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mGestureEnable || mGestureListener == null) {
                return;
            }
            // Asked again in case getDuration returned 0 at the down, for instance before the
            // media length was known.
            if (mDuration == 0) {
                mDuration = mGestureListener.getDuration();
            }
            float delatX = e2.getX() - e1.getX();
            //滑动精度控制
            if (mDuration >= 3600000) {
                mNewProgress = (int) (mOldProgress + delatX / getWidth() * mDuration / 10);
            } else if (mDuration >= 1800000) {
                mNewProgress = (int) (mOldProgress + delatX / getWidth() * mDuration / 5);
            } else if (mDuration >= 600000) {
                mNewProgress = (int) (mOldProgress + delatX / getWidth() * mDuration / 3);
            } else if (mDuration >= 180000) {
                mNewProgress = (int) (mOldProgress + delatX / getWidth() * mDuration / 2);
            } else {
                mNewProgress = (int) (mOldProgress + delatX / getWidth() * mDuration);
            }
            // Clamped to the range 0 to duration, so dragging past either edge stops at the start
            // or end.
            if (mNewProgress > mDuration) {
                mNewProgress = mDuration;
            } else if (mNewProgress < 0) {
                mNewProgress = 0;
            }
            mGestureListener.onGestureProgress(mNewProgress, mDuration);
        }

        /**
         * 手势点击屏幕
         */
        @Override
        public void onGestureSingleTap(MotionEvent e) {
            if (!mGestureEnable || mGestureListener == null) {
                return;
            }
            mGestureListener.onGestureSingleTap();
        }

        @Override
        public void onGestureDoubleTap(MotionEvent e) {
            if (!mGestureEnable || mGestureListener == null) {
                return;
            }
            mGestureListener.onGestureDoubleTap();
        }

        @Override
        public void onDown(MotionEvent e) {
            if (!mGestureEnable || mGestureListener == null) {
                return;
            }
            // Each down refreshes duration, position, the volume range and brightness, so values
            // changed elsewhere between gestures become the new baselines.
            mDuration = mGestureListener.getDuration();
            mOldProgress = mGestureListener.getCurrent();
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mOldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mWindow = mGestureListener.getActivityWindow();
            if (mWindow != null) {
                WindowManager.LayoutParams attributes = mWindow.getAttributes();
                mOldBrightness = attributes.screenBrightness;
                // -1 means the window follows the system brightness
                if (mOldBrightness == -1) {
                    mOldBrightness = 0.5f;
                }
            }
            mGestureListener.onDown();
        }
    }

    /**
     * Implemented by the host: it supplies the duration, the current position and the window, and
     * it receives the computed values and the tap, down and scroll-end events.
     */
    public interface GestureListener {
        void onGestureSingleTap();

        void onGestureDoubleTap();

        void onGestureVolume(int currentVolume, int maxVolume);

        void onGestureBrightness(float brightness);

        void onGestureProgress(int newPosition, int duration);

        void onGestureProgressUp(int newPosition, int duration);

        void onDown();

        void onScrollGestureEnd();

        int getDuration();

        int getCurrent();

        Window getActivityWindow();
    }

}
