/*
 * A round view that animates an arc around a filled circle over countdownTime seconds and tells a
 * listener when the arc completes. start builds a linear ValueAnimator from 0 to 1, and each
 * update sets progress and redraws. onDraw turns progress into the arc sweep and, in model 1, into
 * the seconds left. cancel stops the animator, clears progress and running, and suppresses the
 * listener; start and onDetachedFromWindow both call it. As a result, only a countdown that runs
 * to its end reports.
 */
package com.mireto.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形倒计时按钮：start() 后外圈进度走完 countdownTime 秒，结束时回调 onCountDown
 * model 为 1 时中间显示剩余秒数
 */
public class CountDownView extends View {

    private int countdownTime = 10;
    /**
     * 1 shows the remaining seconds in the middle; any other value shows none.
     */
    private int model;
    /**
     * Fraction of the countdown that has passed, from 0 to 1.
     */
    private float progress;
    private boolean running;
    private ValueAnimator animator;
    private OnCountDownListener listener;

    private Paint circlePaint;
    private Paint arcPaint;
    private Paint textPaint;
    private RectF rectF = new RectF();

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#27C38C"));
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.parseColor("#FFB74D"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The default size is 72dp square, which onMeasure uses when the parent does not fix the
        // size.
        setMinimumHeight((int) (72 * density));
        setMinimumWidth((int) (72 * density));
    }

    public void setCountdownTime(int seconds) {
        // The animator's duration is set in start, so a change during a run only alters the
        // seconds shown, not the timing.
        this.countdownTime = seconds;
        invalidate();
    }

    public void setModel(int model) {
        this.model = model;
        invalidate();
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // Clears any earlier run first, so calling start twice restarts instead of running two
        // animators.
        cancel();
        running = true;
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Example: 10 seconds gives a 10000ms animation.
        animator.setDuration(countdownTime * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-run flag. Cancelling an animator also triggers onAnimationEnd, and this flag
            // keeps that end from counting as a finished countdown.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    // Cleared before the listener runs, so the listener sees isRunning as false
                    // and may call start again.
                    running = false;
                    if (listener != null) {
                        listener.onCountDown();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * 停止并复位（不回调）
     */
    public void cancel() {
        running = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getSuggestedMinimumHeight();
        // resolveSize takes the 72dp default unless the parent sets an exact size, and caps it
        // under an AT_MOST limit.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves room for the arc stroke. Example: a 144px view with an 8px stroke gives an arc
        // radius of 64px and a filled circle of 56px.
        float radius = Math.min(cx, cy) - arcPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius - arcPaint.getStrokeWidth(), circlePaint);
        if (running) {
            rectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Starts at the top (-90 degrees) and sweeps clockwise in proportion to progress.
            canvas.drawArc(rectF, -90, 360 * progress, false, arcPaint);
        }
        if (model == 1 && running) {
            // Rounded up, so the number shows 10 at the start and still shows 1 just before the
            // end. Example: 10 seconds at progress 0.35 shows 7.
            int left = (int) Math.ceil(countdownTime * (1 - progress));
            // Moving the baseline down by a third of the text size roughly centres the digits on
            // the circle.
            canvas.drawText(String.valueOf(left), cx, cy + textPaint.getTextSize() / 3, textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator when the view leaves the window, so no callback fires for a view that
        // is no longer shown.
        cancel();
        super.onDetachedFromWindow();
    }

    public interface OnCountDownListener {
        void onCountDown();
    }
}
