/*
 * Draws a horizontal bar chart in which each entry becomes a teal bar growing right from the left
 * axis in proportion to num / maxValue, with its position label ending at the right edge of the
 * plot. Rows stack upward from the bottom axis at lineHeight spacing, and five x-axis labels mark
 * 0, 25, 50, 75 and 100 percent of the largest value. Sizes are fractions of the width set in
 * onSizeChanged, and onMeasure fixes the height at width / 2.52. setEmpPositions finds the largest
 * num and, once the view is laid out, sets the base class's X fling range and redraws.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mireto.common.model.EmpPositions;

import java.util.List;

public class SingleHorizontalRightView extends BaseFlingView {

    private int maxValue;
    private float barMarginTop;
    private float barMarginleft;
    private float barWidth;
    private float barMarginBottom;

    private float lineHeight;
    private EmpPositions empPositions;
    private List<EmpPositions.ObjectBean> objects;
    private float barNextBarMargin;


    private final int topColor = Color.parseColor("#D7D7D7");
    private final int botColor = Color.parseColor("#2ec7c9");
    private Paint barPaint;
    private Paint textPaint;
    private float barTotalHeitht;
    /**
     * Pixel length of a bar whose num equals maxValue: the width minus three bar widths.
     */
    private float barTotalWidth;
    private Paint linePaint;

    private int[] PaintColor ={Color.parseColor("#f6a623"),Color.parseColor("#FF827D"),Color.parseColor("#A29FF9"),Color.parseColor("#00CC99"),Color.parseColor("#40BD55")};

    public SingleHorizontalRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SingleHorizontalRightView(Context context) {
        this(context, null);
    }

    public SingleHorizontalRightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(10.0f * density);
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
        // For example, width 900 gives barWidth 40, a bar stroke of about 27 px and rows about 56
        // px apart.
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 16.6f;
        barMarginleft = mWidth / 7.655f;
        barMarginTop = mWidth/12.41f;
        barNextBarMargin = mWidth/6.7f;

        lineHeight = mWidth/15.94f;


        // Bars are strokes two thirds of barWidth thick.
        barPaint.setStrokeWidth(barWidth/1.5f);
        if (0 != mWidth) {
            // objects may still be null here, so it counts as zero bars.
            init(FlingType.X, (null == objects ? 0 : objects.size()) * barNextBarMargin - mWidth+20*density);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / maxValue;
            barTotalWidth = mWidth - barWidth*3;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = barWidth;
        float right = mWidth - barWidth;

        float textLeft = barWidth*1.1f;

        float yb = mHeight - barMarginBottom;

        // Labels sit at quarters of barTotalWidth; maxValue 80 gives 0, 20, 40, 60 and 80, each
        // truncated to an int.
        for (int i = 0; i<5 ;i++){
            float x = barTotalWidth*i/4f + left;
            String num =""+((int)(maxValue * i * 25 /100f));
            canvas.drawText(num,x,mHeight-textPaint.getTextSize(),textPaint);
        }

        canvas.drawLine(left,yb,left,0,linePaint);
        canvas.drawLine(left,yb,right,yb,linePaint);


        if (null == objects) {
            return;
        }
        int size = objects.size();
        // Example: 4 bars with lineHeight 50 gives startY = yb - 200, so the rows sit at yb - 200,
        // yb - 150, yb - 100 and yb - 50.
        float startY = yb - lineHeight*size;
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean info = objects.get(i);
            // The measured label width lets the centred text end flush with the right edge of the
            // plot, at left + barTotalWidth.
            Rect rect = new Rect();
            textPaint.getTextBounds(info.position,0,info.position.length(),rect);
            int textWidth = rect.width();
            // 条形自下而上排列，最后一条贴近底线
            float y = startY + lineHeight * i;
            canvas.save();
            // Clipped so bars and labels stay inside the axes.
            canvas.clipRect(new RectF(left,0,right,yb));
            barPaint.setColor(botColor);
            // For example, num 30 of maxValue 60 with barTotalWidth 780 ends the bar at left +
            // 390.
            float stopX =left + barTotalWidth *(info.num / (float) maxValue);
            canvas.drawLine(left, y+textPaint.getTextSize()/3, stopX, y+textPaint.getTextSize()/3, barPaint);
            canvas.drawText(info.position, left + barTotalWidth - textWidth / 2f , y + textPaint.getTextSize() / 1.5f, textPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the width from the spec and forces the height to width / 2.52, so 1008 px wide
        // gives 400 px high.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //得到测量的宽度
        int childWidthSize = getMeasuredWidth();
        //计算高度
        int childHeightSize = (int) (childWidthSize / 2.52f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY));
    }

    /**
     * Unlike onSizeChanged, this requires a non-null object list.
     */
    public void setEmpPositions(EmpPositions empPositions) {
        this.empPositions = empPositions;
        objects = empPositions.object;
        maxValue = 0;
        for (EmpPositions.ObjectBean info : objects) {
            int value = info.num;
            if (maxValue < value) {
                maxValue = value;
            }
        }
        // Before layout mWidth is 0, and onSizeChanged then sets the range and redraws.
        if (0 != mWidth) {
            init(FlingType.X, objects.size() * barNextBarMargin - mWidth+20*density);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / maxValue;
            invalidate();
        }
    }
}
