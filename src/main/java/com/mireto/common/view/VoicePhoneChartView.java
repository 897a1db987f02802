/*
 * Draws stacked vertical bars for EmpPositions entries. Each bar has a green lower segment for
 * midHighNum, a grey upper segment reaching num, the midHighNum value printed above, and the
 * entry's drawable resource under it. onSizeChanged derives sizes from mWidth, and setEmpPositions
 * stores the list and its largest num. setMargin centres the row of bars when it is narrower than
 * the view. Bars are shifted left by flingOffset within the X fling range given to the base class.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mireto.common.model.EmpPositions;
import com.mireto.common.utils.DensityUtil;

import java.util.List;

public class VoicePhoneChartView extends BaseFlingView {
    private List<EmpPositions.ObjectBean> objects;
    private Paint textPaint;
    private Paint barPaint;
    private Paint topPaint;
    private float barTotalHeitht;
    private float barWidth;
    private float barNextBarMargin;
    private float barMarginBottom, barMarginleft, barMarginTop;
    private float lineHeight;
    private EmpPositions empPositions;
    private int maxValue;
    private final int topColor = Color.parseColor("#D7D7D7");
    /**
     * This colour is used for the lower bar segment and for the number printed above each bar.
     */
    private final int botColor = Color.parseColor("#0EB886");

    public VoicePhoneChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VoicePhoneChartView(Context context) {
        this(context, null);
    }

    public VoicePhoneChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(density * 8.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(botColor);
        topPaint.setTextSize(density * 16f);
        topPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 16.6f;
        barMarginleft = mWidth / 8.655f;
        barMarginTop = mWidth / 12.41f;
        // Bars are about 101 px apart at width 1080 and 48 px thick.
        barNextBarMargin = mWidth / 10.7f;
        lineHeight = mWidth / 18.94f;
        // setMargin needs barNextBarMargin and barWidth, so it must run after they are set. It
        // also reads objects, so it waits for setEmpPositions when objects is not yet assigned.
        if (objects != null) {
            setMargin();
        }
        barPaint.setStrokeWidth(barWidth);
        if (0 != mWidth && objects != null) {
            // With 12 entries at width 1080 and density 3 this is 12 * 100.9 - 1080 + 60 ≈ 191. It
            // comes out negative when the bars are narrower than the view.
            float maxflingWidth = (objects.size() * barNextBarMargin - mWidth + density * 20);
            init(FlingType.X, maxflingWidth);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startLineX = barWidth;
        float bottomStartY = mHeight - barMarginBottom;
        if (objects == null) return;

        int size = objects.size();
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean b = objects.get(i);
            // This is each bar's centre: the left margin plus i steps, minus flingOffset, so a
            // positive offset moves every bar left.
            float x = barMarginleft + i * barNextBarMargin - flingOffset;
            canvas.save();
            canvas.clipRect(new RectF(startLineX, 0, mWidth - barWidth, bottomStartY));
            barPaint.setColor(botColor);
            // Both segments share the scale barTotalHeitht, so the whole bar is num units tall.
            // With 276 px for a maxValue of 20, num 10 and midHighNum 4 give a green part of about
            // 55 px and a grey part of about 83 px.
            float y = bottomStartY - barTotalHeitht * b.midHighNum;
            canvas.drawLine(x, bottomStartY, x, y, barPaint);
            barPaint.setColor(topColor);
            canvas.drawLine(x, y, x, y - barTotalHeitht * (b.num - b.midHighNum), barPaint);
            if (b.midHighNum > 0) {
                // The number sits two thirds of the 16dp text size above the grey top. It is
                // skipped when midHighNum is 0 or less.
                canvas.drawText("" + b.midHighNum, x, y - barTotalHeitht * (b.num - b.midHighNum) - topPaint.getTextSize() / 1.5f, topPaint);
            }
            canvas.restore();
            // The icon is decoded from the entry's res on each draw and drawn after restore, so it
            // is not clipped. Its left edge is 5dp left of the bar centre and its top is 20dp
            // above the bottom edge.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), b.res);
            canvas.drawBitmap(bitmap, x - 5 * density, mHeight - DensityUtil.dip2px(mContext, 20), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = (int) (childWidthSize / 2.52f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY));
    }

    public void setEmpPositions(EmpPositions empPositions) {
        this.empPositions = empPositions;
        objects = empPositions.object;
        maxValue = 0;
        for (EmpPositions.ObjectBean bean : objects) {
            if (maxValue < bean.num) {
                maxValue = bean.num;
            }
        }
        if (0 != mWidth) {
            // This path adds 40dp of slack, while onSizeChanged adds 20dp, so the range depends on
            // which of the two ran last.
            float maxflingWidth = (objects.size() * barNextBarMargin - mWidth + density * 40);
            init(FlingType.X, maxflingWidth);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            setMargin();
            invalidate();
        }
    }

    // centers the bars when they fit inside the view width
    private void setMargin() {
        // This width is (n - 1) bar steps plus one bar width, less 10dp. Five entries at width
        // 1080 and density 3 give 4 * 100.9 + 48 - 30 ≈ 422, so the margin becomes (1080 - 422) /
        // 2 ≈ 329.
        float maxWidth = objects.size() * barNextBarMargin - (barNextBarMargin - barWidth) - 10 * density;
        if (maxWidth < mWidth) {
            barMarginleft = (mWidth - maxWidth) / 2;
        } else {
            // When the bars do not fit, the margin falls back to the default from onSizeChanged,
            // about 125 at width 1080, and the rest is reached by flinging.
            barMarginleft = mWidth / 8.655f;
        }
    }
}
