/*
 * Classifies each drag into one mode at its first scroll event that moves past the touch slop,
 * then routes every later scroll event of that drag to the matching OnPlayerGestureListener
 * callback. Taps are forwarded once GestureDetector recognises them. onDown resets the mode, and
 * GestureView reads it at lift through getGestureMode. setPlayerSize must be called before the
 * left/right split gives meaningful results.
 */
package com.mireto.aliyunplayerlib.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PlayerGestureHelper extends GestureDetector.SimpleOnGestureListener {
    private OnPlayerGestureListener mListener;
    /**
     * Minimum movement in pixels, taken from ViewConfiguration, that a single scroll step must
     * exceed before a mode is chosen.
     */
    private int mTouchSlop;
    public enum GestureMode {
        NONE,
        BRIGHTNESS,
        VOLUME,
        PROGRESS
    }
    private GestureMode mGestureMode = GestureMode.NONE;
    private float mPlayerWidth;
    private float mPlayerHeight;

    public PlayerGestureHelper(Context context, OnPlayerGestureListener listener) {
        mListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setPlayerSize(float width, float height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
    }

    public GestureMode getGestureMode() {
        return mGestureMode;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Reset at every down so that each drag picks its mode afresh.
        mGestureMode = GestureMode.NONE;
        if (mListener != null) {
            mListener.onDown(e);
        }
        // Returning true makes GestureDetector keep delivering the scroll and tap callbacks for
        // this gesture.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are per-event distances, not the total since the down, so a slow
        // drag can stay in NONE until a single step passes the slop. The step that picks the mode
        // is not forwarded. Horizontal is tested first, so a diagonal step past the slop on both
        // axes becomes PROGRESS.
        if (mGestureMode == GestureMode.NONE) {
            if (Math.abs(distanceX) > mTouchSlop) {
                mGestureMode = GestureMode.PROGRESS;
            } else if (Math.abs(distanceY) > mTouchSlop) {
                // e1 is the down event, so the side is fixed by where the finger first landed;
                // with the size still 0, every touch goes to VOLUME.
                if (e1.getX() < mPlayerWidth / 2) {
                    mGestureMode = GestureMode.BRIGHTNESS;
                } else {
                    mGestureMode = GestureMode.VOLUME;
                }
            }
        } else if (mGestureMode == GestureMode.PROGRESS) {
            if (mListener != null) {
                mListener.onGestureProgress(e1, e2, distanceX, distanceY);
            }
        } else if (mGestureMode == GestureMode.BRIGHTNESS) {
            if (mListener != null) {
                mListener.onGestureBrightness(e1, e2, distanceX, distanceY);
            }
        } else if (mGestureMode == GestureMode.VOLUME) {
            if (mListener != null) {
                mListener.onGestureVolume(e1, e2, distanceX, distanceY);
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mListener != null) {
            mListener.onGestureDoubleTap(e);
        }
        // Forwarded on the second tap's down, before the detector reports it as a double tap to
        // the superclass.
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Fires only after the detector has ruled out a double tap, so a tap never triggers both
        // the single-tap and double-tap callbacks.
        if (mListener != null) {
            mListener.onGestureSingleTap(e);
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * Implemented by GestureView; each scroll callback receives the down event and the current
     * event, so the offset can be taken from the start of the gesture.
     */
    public interface OnPlayerGestureListener {
        /**
         * 手势调节亮度
         */
        public void onGestureBrightness(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 手势调节音量大小
         */
        public void onGestureVolume(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 手势调节播放进度
         */
        public void onGestureProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 手势点击屏幕
         */
        public void onGestureSingleTap(MotionEvent e);

        /**
         * 手势双击屏幕
         */
        public void onGestureDoubleTap(MotionEvent e);

        void onDown(MotionEvent e);
    }
}
