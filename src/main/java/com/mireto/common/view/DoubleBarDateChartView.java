/*
 * Draws a horizontally scrollable chart with one pair of vertical bars per DoubleBarDateChartInfo:
 * the left value in availableColor, the right value in totalColor, a "left/right" label along the
 * top and an optional date along the bottom. setData copies the items and finds the largest right
 * value, which sets the vertical scale. onSizeChanged derives every size from the view width, and
 * onDraw places the pairs at a fixed spacing shifted by the inherited flingOffset. Both setData
 * and onSizeChanged pass the base class an X fling extent equal to the item count times the pair
 * spacing, minus the view width.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.mireto.common.model.DoubleBarDateChartInfo;

import java.util.ArrayList;
import java.util.List;

public class DoubleBarDateChartView extends BaseFlingView {
    private Paint barPaint;
    private Paint topTextPaint;
    private Paint bottomTextPaint;
    /**
     * Sizes set in onSizeChanged as fractions of mWidth; barTotalHeitht is pixels per unit of
     * value, so a value equal to maxValue draws mWidth / 3.157 tall, about 342 px on a 1080 px
     * wide view.
     */
    private float barWidth, barMarginBottom, barNextBarMargin, barTotalHeitht, barBarMargin;
    private int maxValue;
    /**
     * Own copy of the items; setData replaces its contents rather than keeping the caller's list.
     */
    private List<DoubleBarDateChartInfo> barChartInfos = new ArrayList<>();
    private final int availableColor = Color.parseColor("#84c24e");
    private final int totalColor = Color.parseColor("#ef7e3e");

    public DoubleBarDateChartView(Context context) {
        this(context, null);
    }

    public DoubleBarDateChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleBarDateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topTextPaint.setColor(Color.parseColor("#666666"));
        topTextPaint.setTextSize(7.66f * density);
        topTextPaint.setTextAlign(Paint.Align.CENTER);

        bottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomTextPaint.setColor(Color.parseColor("#999999"));
        bottomTextPaint.setTextSize(9.33f * density);
        bottomTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<DoubleBarDateChartInfo> barChartInfos) {
        this.barChartInfos.clear();
        this.barChartInfos.addAll(barChartInfos);

        // maxValue is the largest right value in the current data; that value sets the vertical
        // scale.
        maxValue = 0;
        for (DoubleBarDateChartInfo item : barChartInfos) {
            if (maxValue < item.right) {
                maxValue = item.right;
            }
        }

        // While mWidth is still 0 before the first layout, scale and fling extent are left to
        // onSizeChanged, which recomputes both from the stored data.
        if (0f != mWidth) {
            barTotalHeitht = mWidth / 3.157f / maxValue;
            // Example: 10 items at a spacing of about 236 px on a 1080 px view give an extent of
            // about 1283 px.
            init(FlingType.X, barChartInfos.size() * barNextBarMargin - mWidth);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With mWidth 1080 these give a bar width of 48, a bottom margin of 50, a gap inside each
        // pair of about 11 and a pair spacing of about 236 px.
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 21.6f;
        barBarMargin = mWidth / 98.18f;
        barNextBarMargin = mWidth / 4.57f;
        barTotalHeitht = mWidth / 3.157f / maxValue;

        // Bars are stroked lines, so the stroke width is what makes each bar barWidth wide,
        // centred on its x.
        barPaint.setStrokeWidth(barWidth);
        init(FlingType.X, barChartInfos.size() * barNextBarMargin - mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = barChartInfos.size();
        for (int i = 0; i < size; i++) {
            DoubleBarDateChartInfo info = barChartInfos.get(i);

            // Centre x of the left bar: pair i starts i pair spacings to the right, shifted back
            // by the scroll offset.
            float left = barBarMargin + barWidth *3/2 + (i * barNextBarMargin) - flingOffset;
            float right = left + barBarMargin + barWidth;
            // Common bar base, barMarginBottom above the bottom edge, which leaves room for the
            // date text.
            float start = mHeight - barMarginBottom;

            barPaint.setColor(availableColor);
            canvas.drawLine(left, start, left, start - barTotalHeitht * info.left, barPaint);

            barPaint.setColor(totalColor);
            canvas.drawLine(right, start, right, start - barTotalHeitht * info.right, barPaint);

            // Midway between the two bar centres, so both labels centre over the pair.
            float textX = left + (barBarMargin + barWidth) / 2f;
            // A baseline at the text size puts this label just inside the top edge.
            canvas.drawText(info.left+"/"+info.right, textX, topTextPaint.getTextSize(), topTextPaint);
            if (!TextUtils.isEmpty(info.date)) {
                canvas.drawText(info.date, textX, mHeight - 5, bottomTextPaint);
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows width at a ratio of 2.51, so 1080 wide gives 430 high, and both sizes are
        // passed to the superclass as EXACTLY.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth();
        int childHeight = (int) (childWidth /2.51f);

        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }

}
