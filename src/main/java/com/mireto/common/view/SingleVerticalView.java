/*
 * Draws a vertical bar chart of EmpPositions entries, with one bar per entry spaced across the
 * width and the entry's position label under its bar. onMeasure fixes the height to width / 2.52,
 * and onSizeChanged derives every size from mWidth. setEmpPositions stores the list and takes its
 * largest num as the scale. Once a width is known, it also passes an X fling range to the base
 * class and redraws. Each bar is num minus midHighNum units tall, on a scale where maxValue fills
 * the plot height.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mireto.common.model.EmpPositions;

import java.util.List;

public class SingleVerticalView extends BaseFlingView {
    private List<EmpPositions.ObjectBean> objects;
    private Paint linePaint;
    private Paint textPaint;
    private Paint barPaint;
    private float barTotalHeitht;
    private float barWidth;
    private float barNextBarMargin;
    private float barMarginBottom, barMarginleft, barMarginTop;
    private float lineHeight;
    private EmpPositions empPositions;
    private int maxValue;
    private final int topColor = Color.parseColor("#D7D7D7");
    private final int botColor = Color.parseColor("#ff827D");
    /**
     * Bar colours are picked by index modulo 3, so the fourth bar reuses the first colour.
     */
    private int[] PaintColor = {Color.parseColor("#00CC99"), Color.parseColor("#f6a623"), Color.parseColor("#FF827D")};

    public SingleVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SingleVerticalView(Context context) {
        this(context, null);
    }

    public SingleVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(density * 8.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(0.5f * density);
        linePaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#999999"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 16.6f;
        barMarginleft = mWidth / 7.655f;
        barMarginTop = mWidth / 12.41f;
        // Bars are a third of the width apart, about 348 px at width 1080. They are 72 px thick
        // (1.5 bar units), so only about three fit on screen.
        barNextBarMargin = mWidth / 3.1f;
        lineHeight = mWidth / 18.94f;
        barPaint.setStrokeWidth(barWidth * 1.5f);

        // If objects is not set yet, setEmpPositions does this work once it is.
        if (0 != mWidth && objects != null) {
            // This is the content width beyond the view, plus 20dp. Five entries at width 1080 and
            // density 3 give 5 * 348.4 - 1080 + 60 ≈ 722.
            float maxflingWidth = (objects.size() * barNextBarMargin - mWidth + density * 20);
            init(FlingType.X, maxflingWidth);
            // This is pixels per unit of num. The plot runs from the top margin down to the axis,
            // 428 - 87 - 65 ≈ 276 px at width 1080, divided by maxValue.
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startLineX = barWidth;
        float bottomStartY = mHeight - barMarginBottom;
        canvas.drawLine(startLineX, bottomStartY, startLineX, 0, linePaint);  //垂直线
        canvas.drawLine(startLineX, bottomStartY, mWidth - barWidth, bottomStartY, linePaint);  //水平线
        if (objects == null) return;

        int size = objects.size();
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean b = objects.get(i);
            // The first bar is centred at 1.5 left margins, about 212 at width 1080, and each next
            // bar sits 348 further right.
            float x = barMarginleft * 1.5f + i * barNextBarMargin;
            canvas.save();
            canvas.clipRect(new RectF(startLineX, 0, mWidth - barWidth, bottomStartY));
            barPaint.setColor(PaintColor[i % 3]);
            // For example, with maxValue 20 each unit is about 13.8 px. A num of 10 with
            // midHighNum 4 gives a 6-unit bar whose top is at 363 - 83 ≈ 280.
            float y = bottomStartY - barTotalHeitht * (b.num - b.midHighNum);
            canvas.drawLine(x, bottomStartY, x, y, barPaint);
            canvas.restore();
            // The label is drawn after restore, so it is not clipped. It is centred under the bar,
            // one text size (26.4 px at density 3) above the bottom edge.
            canvas.drawText(b.position, x, mHeight - textPaint.getTextSize(), textPaint);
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
        // maxValue restarts from 0, so each new list is scaled by its own largest num.
        maxValue = 0;
        for (EmpPositions.ObjectBean bean : objects) {
            if (maxValue < bean.num) {
                maxValue = bean.num;
            }
        }
        // With no width yet the sizes are unset, so onSizeChanged does this once layout happens.
        if (0 != mWidth) {
            float maxflingWidth = (objects.size() * barNextBarMargin - mWidth + density * 20);
            init(FlingType.X, maxflingWidth);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            invalidate();
        }
    }
}
