/*
 * Draws a vertically scrollable horizontal bar chart with a percentage x axis labelled 0% to 100%
 * in steps of 25, and one row per EmpPositions.ObjectBean. Each row shows its position text on the
 * left, then a num bar in topColor with a midHighNum bar in botColor beneath it. setEmpPositions
 * stores the rows, and onSizeChanged derives all sizes from the view width. Both pass the base
 * class a Y fling extent built from the row count, and onDraw shifts each row by the inherited
 * flingOffset. Bars are clipped to the plot area right of the y axis and above the x axis; row
 * labels are not clipped.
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

public class DoubleHorizontalView extends BaseFlingView {
    private Paint barPaint;
    private Paint textPaint;
    private Paint linePaint;

    /**
     * Sizes set in onSizeChanged as fractions of mWidth; barTotalWidth is the pixel length of a
     * 100% bar.
     */
    private float barWidth, barMarginBottom, barNextBarMargin, barTotalHeitht, barTotalWidth, barMarginTop, barMarginleft, lineHeight;

    private int maxValue;
    private EmpPositions empPositions;
    private List<EmpPositions.ObjectBean> objects;
    private final int topColor = Color.parseColor("#00CC99");
    private final int botColor = Color.parseColor("#D7D7D7");
    private int[] PaintColor = new int[]{
            Color.parseColor("#f6a623"),
            Color.parseColor("#FF827D"),
            Color.parseColor("#00CC99")
    };


    public DoubleHorizontalView(Context context) {
        this(context, null);
    }

    public DoubleHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(12f * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(0.5f*density);
        linePaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#999999"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1080 px wide view these give barWidth 48, a bottom margin of about 65 and a row
        // height lineHeight of about 99; barTotalWidth becomes 1080 - 144 = 936.
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 16.6f;
        barMarginleft = mWidth / 7.655f;
        barMarginTop = mWidth / 12.41f;
        barNextBarMargin = mWidth / 6.7f;
        lineHeight = mWidth / 10.94f;
        // Bars are stroked lines, so each bar is half of barWidth thick.
        barPaint.setStrokeWidth(barWidth / 2);

        // Skipped while mWidth is 0; a null row list counts as 0 rows.
        if (0f != mWidth) {
            int count = objects == null ? 0 : objects.size();
            // Same fling range as setEmpPositions: rows times row height, minus the height above
            // the x axis, plus 20 dp of slack.
            init(FlingType.Y, count * lineHeight - (mHeight - barMarginBottom)+20f*density);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / maxValue;
            barTotalWidth = mWidth - barWidth * 3;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // startX is the y axis position, startY the x at which row labels are centred, and startS
        // the y of the x axis.
        float startX = barWidth * 2, startY = barWidth*1.1f, startS = mHeight - barMarginBottom;
        for (int i = 0; i < 5; i++) {
            // Five labels are spread over barTotalWidth; with startX 96 and a width of 936 they
            // fall at 96, 330, 564, 798 and 1032, so the last one sits at the x axis end, mWidth -
            // barWidth.
            float endX = startX + barTotalWidth * i / 4;
            canvas.drawText(i * 25 + "" + "%", endX, mHeight - textPaint.getTextSize(), textPaint);
        }

        canvas.drawLine(startX,startS,startX,0,linePaint);
        canvas.drawLine(startX,startS,mWidth-barWidth,startS,linePaint);

        // Axes and percentage labels are drawn even when no rows are set.
        if (objects == null) return;
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean objectBean = objects.get(i);

            // Rows stack upward from the x axis, with row i sitting lineHeight * (i + 1) above it,
            // pulled down by flingOffset.
            float left = startY;
            //计算每行的起始纵坐标
            float start = startS - lineHeight * (i + 1) + flingOffset;
            // 绘制左边显示文字
            canvas.drawText(objectBean.position, left, start + textPaint.getTextSize() / 1, textPaint);

            // Save and restore limit the clip to this row's bars, so the next row's label is drawn
            // without it.
            canvas.save();
            // Keeps bars inside the plot area, so rows scrolled below the x axis do not draw over
            // the axis labels.
            canvas.clipRect(new RectF(startX, 0, mWidth - barWidth, startS));
            //绘制右边的横条
            barPaint.setColor(topColor);
            // num is read as a percentage: num 50 gives a bar half of barTotalWidth long, drawn a
            // third of the text size below the row's start.
            canvas.drawLine(startX, start+textPaint.getTextSize()/3, startX + barTotalWidth * (objectBean.num/100f), start+textPaint.getTextSize()/3, barPaint);

            barPaint.setColor(botColor);
            // Second bar sits 1.25 text sizes below start, under the first; with 36 px text that
            // is 45 px, against 12 px for the top bar.
            canvas.drawLine(startX, start+textPaint.getTextSize()/0.8f, startX + barTotalWidth * (objectBean.midHighNum/100f), start+textPaint.getTextSize()/0.8f, barPaint);

            canvas.restore();

        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth();
        // Height follows width at a ratio of 2.52, so 1080 wide gives 428 high, passed on as
        // EXACTLY.
        int childHeight = (int) (childWidth / 2.52f);

        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }



    public void setEmpPositions(EmpPositions empPositions) {
        this.empPositions = empPositions;
        // The list is held by reference; empPositions and its object list must be non-null, since
        // the loop below iterates the list.
        this.objects = empPositions.object;
        // maxValue only ever rises here, to the largest num seen.
        for(EmpPositions.ObjectBean item : objects){
            if (maxValue < item.num) {
                maxValue = item.num;
            }
        }
        if (0f != mWidth) {
            // Example: 5 rows of about 99 px give 493 px of content against about 363 px above the
            // axis, an extent of about 130 px plus 20 dp.
            init(FlingType.Y, (objects.size() * lineHeight) - (mHeight - barMarginBottom)+20*density);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / maxValue;
            invalidate();
        }
    }
}
