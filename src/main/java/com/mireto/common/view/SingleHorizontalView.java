/*
 * Draws a horizontal bar chart of EmpPositions entries. Each entry gets a row with its position
 * label at the left and a bar whose length is its num read as a percent of the plot width, above
 * an axis marked 0% to 100%. onMeasure fixes the height to width / 2.52, and onSizeChanged derives
 * every size from mWidth. setEmpPositions stores the list and, once the view has a width, passes a
 * Y fling range to the base class and redraws. Rows stack upward from the axis and are shifted by
 * flingOffset, so a list taller than the view can be scrolled.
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

public class SingleHorizontalView extends BaseFlingView {
    private List<EmpPositions.ObjectBean> objects;
    private Paint linePaint;
    private Paint textPaint;
    private Paint barPaint;
    private float barTotalHeitht, barTotalWidth;
    private float barWidth;
    private float barNextBarMargin;
    private float barMarginBottom, barMarginleft, barMarginTop;
    private float lineHeight;
    private EmpPositions empPositions;
    private int maxValue;
    private final int topColor = Color.parseColor("#D7D7D7");
    private final int botColor = Color.parseColor("#ff827D");
    /**
     * Bar colours are picked by row index modulo 3, so the fourth row reuses the first colour.
     */
    private int[] PaintColor = {Color.parseColor("#f6a623"), Color.parseColor("#FF827D"), Color.parseColor("#00CC99")};

    public SingleHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SingleHorizontalView(Context context) {
        this(context, null);
    }

    public SingleHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(density * 12);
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
        // Every size is a fixed fraction of mWidth, so the layout scales with the width. At 1080
        // the bar unit is 48, the bottom margin about 65 and the row height about 99.
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 16.6f;
        barMarginleft = mWidth / 7.655f;
        barMarginTop = mWidth / 12.41f;
        barNextBarMargin = mWidth / 6.7f;
        lineHeight = mWidth / 10.94f;
        // Bars are drawn as stroked lines, so their thickness is half a bar unit: 24 px at width
        // 1080.
        barPaint.setStrokeWidth(barWidth / 2);

        // objects may still be unset here; setEmpPositions then redoes the fling setup.
        if (0 != mWidth) {
            // This is the content height above the x axis beyond the view's top, plus 20dp. With
            // mWidth 1080 (height 428, axis at 428 - 65 = 363), row height 1080/10.94 ≈ 99, 10
            // entries and density 3, it is 987 - 363 + 60 = 684.
            float maxflingHeight = objects == null ? 0 : (objects.size() * lineHeight - (mHeight - barMarginBottom) + density * 20);
            init(FlingType.Y, maxflingHeight);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            // The plot starts two bar units in and stops one unit before the right edge, so the
            // usable bar length is 1080 - 3 * 48 = 936.
            barTotalWidth = (mWidth - barWidth * 3);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startLineX = barWidth * 2;
        // Although named like a y value, this is the x centre of each row label: 52.8 at width
        // 1080, left of the axis at 96.
        float textBarStartY = barWidth * 1.1f;
        float bottomStartY = mHeight - barMarginBottom;

        // percentage labels along the horizontal axis
        for (int i = 0; i < 5; i++) {
            // Five ticks split 936 into quarters, so labels for 0% to 100% are centred at 96, 330,
            // 564, 798 and 1032, one text size above the bottom edge.
            float stopX = startLineX + (barTotalWidth * i / 4);
            canvas.drawText(i * 25 + "%", stopX, mHeight - textPaint.getTextSize(), textPaint);
        }
        canvas.drawLine(startLineX, bottomStartY, startLineX, 0, linePaint);  //垂直线
        canvas.drawLine(startLineX, bottomStartY, mWidth - barWidth, bottomStartY, linePaint);  //水平线
        if (objects == null) return;
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean b = objects.get(i);
            // Row i sits lineHeight * (i + 1) above the axis, so the first entry is the lowest.
            // flingOffset pulls the rows down.
            float y = bottomStartY - lineHeight * (i + 1) + flingOffset; //obj  Y
            // The label baseline sits two thirds of a text height below the row's y and the bar a
            // third below it, so the bar runs through the text's middle. With 12dp at density 3
            // that is y + 24 and y + 12.
            canvas.drawText(b.position, textBarStartY, y + textPaint.getTextSize() / 1.5f, textPaint);
            canvas.save();
            // Bars are clipped to the area right of the vertical axis and above the horizontal
            // one, which hides rows scrolled below the axis. Labels are drawn before save, so they
            // are not clipped.
            canvas.clipRect(new RectF(startLineX, 0, mWidth - barWidth, bottomStartY));
            barPaint.setColor(PaintColor[i % 3]);
            // num is read as a percentage: 50 gives 96 + 936 * 0.5 = 564 at width 1080. Anything
            // over 100 runs past the plot and is cut off by the clip.
            float stopX = startLineX + barTotalWidth * (b.num / 100f);
            canvas.drawLine(startLineX, y + textPaint.getTextSize() / 3, stopX, y + textPaint.getTextSize() / 3, barPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent allows and forces the height to width / 2.52, so 1080 wide
        // gives 428 high (428.57 truncated). Both are then passed on as exact specs.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = (int) (childWidthSize / 2.52f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY));
    }

    /**
     * Needs a non-null EmpPositions with a non-null object list, because the loop reads it at
     * once. The list reference is kept as is, so later changes to it show on the next draw.
     */
    public void setEmpPositions(EmpPositions empPositions) {
        this.empPositions = empPositions;
        objects = empPositions.object;
        for (EmpPositions.ObjectBean bean : objects) {
            if (maxValue < bean.num) {
                maxValue = bean.num;
            }
        }
        // Before the first layout mWidth is 0 and no sizes exist yet, so onSizeChanged repeats
        // this work.
        if (0 != mWidth) {
            float maxflingHeight = (objects.size() * lineHeight - (mHeight - barMarginBottom) + density * 20);
            init(FlingType.Y, maxflingHeight);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / (float) maxValue;
            invalidate();
        }
    }
}
