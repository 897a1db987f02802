/*
 * Draws stacked vertical bars for EmpPositions entries. Each bar has a green segment for
 * midHighNum under a grey one reaching num, the midHighNum value above it, and the entry's
 * position label below the axis. onMeasure fixes the height to width / 2.52, and onSizeChanged
 * derives sizes from mWidth. setEmpPositions stores the list, takes its largest num as the full
 * plot height and sets the X fling range. setMargin places the first bar, centring the row when it
 * fits. Drawing shifts bars left by flingOffset and clips them to the plot area.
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

public class VoiceResultChartView extends BaseFlingView {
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
    private final int botColor = Color.parseColor("#0EB886");

    public VoiceResultChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VoiceResultChartView(Context context) {
        this(context, null);
    }

    public VoiceResultChartView(Context context, AttributeSet attrs) {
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
        barMarginTop = mWidth / 12.41f;
        // Bars are about 161 px apart at width 1080 and 48 px thick. barMarginleft is not derived
        // here; only setMargin assigns it.
        barNextBarMargin = mWidth / 6.7f;
        lineHeight = mWidth / 18.94f;
        // setMargin needs barNextBarMargin and barWidth, so it must run after they are set. It
        // also reads objects, so it waits for setEmpPositions when objects is not yet assigned.
        if (objects != null) setMargin();
        barPaint.setStrokeWidth(barWidth);
        // This is skipped until objects is set, because its size is read here.
        if (0 != mWidth && objects != null) {
            // Ten entries at width 1080 and density 3 give 10 * 161.2 - 1080 + 60 ≈ 592. Four
            // entries give a negative value, because they fit on screen.
            float maxflingWidth = (objects.size() * barNextBarMargin - mWidth + density * 20);
            init(FlingType.X, maxflingWidth);
            // This is pixels per unit of num: about 276 / maxValue at width 1080, so the largest
            // entry fills the plot height.
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip starts two bar units in, at 96 for width 1080, so bars scrolled left past it
        // are cut off.
        float startLineX = barWidth * 2;
        float bottomStartY = mHeight - barMarginBottom;
        if (objects == null) return;

        int size = objects.size();
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean b = objects.get(i);
            // Each bar's centre is the left margin plus i steps of 161 px, minus flingOffset, so a
            // positive offset moves every bar left.
            float x = barMarginleft + i * barNextBarMargin - flingOffset;
            canvas.save();
            canvas.clipRect(new RectF(startLineX, 0, mWidth - barWidth, bottomStartY));
            barPaint.setColor(botColor);
            float y = bottomStartY - barTotalHeitht * b.midHighNum;
            canvas.drawLine(x, bottomStartY, x, y, barPaint);
            barPaint.setColor(topColor);
            // The grey segment continues from the green top for num - midHighNum units, so the
            // full bar is num units tall. With maxValue 20 at width 1080, a num of 10 is about 138
            // px tall.
            canvas.drawLine(x, y, x, y - barTotalHeitht * (b.num - b.midHighNum), barPaint);
            if (b.midHighNum > 0) {
                // The number sits two thirds of the 16dp text size above the bar top. It is
                // skipped when midHighNum is 0 or less.
                canvas.drawText("" + b.midHighNum, x, y - barTotalHeitht * (b.num - b.midHighNum) - topPaint.getTextSize() / 1.5f, topPaint);
            }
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
        if (0 != mWidth) {
            // setMargin runs first here; the fling range computed below does not depend on the
            // margin.
            setMargin();
            float maxflingWidth = (objects.size() * barNextBarMargin - mWidth + density * 20);
            init(FlingType.X, maxflingWidth);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            invalidate();
        }
    }

    // centers the bars when they fit inside the view width
    private void setMargin() {
        // This width is (n - 1) bar steps plus one bar width, less 10dp. Four entries at width
        // 1080 and density 3 give 3 * 161.2 + 48 - 30 ≈ 501.
        float maxWidth = objects.size() * barNextBarMargin - (barNextBarMargin - barWidth) - 10 * density;
        if (maxWidth < mWidth) {
            // Centres the bars, giving a margin of (1080 - 501) / 2 ≈ 290 in the example above. If
            // they do not fit, the first bar starts just inside the clip used in onDraw.
            barMarginleft = (mWidth - maxWidth) / 2;
        } else {
            barMarginleft = barWidth * 2 + barWidth / 2;
        }
    }
}
