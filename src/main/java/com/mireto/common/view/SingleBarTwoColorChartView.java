/*
 * Draws a horizontally scrollable vertical bar chart. Each entry becomes a bar whose lower teal
 * part shows num minus midHighNum and whose grey upper part stacks midHighNum on top, with the
 * total above the teal part and the position label under the axis. All sizes are fractions of the
 * view width, recomputed in onSizeChanged, and onMeasure fixes the height at width / 2.52.
 * setEmpPositions finds the largest value, rounds it up to a five-step scale, and, once the width
 * is known, sets the base class's fling range and pixels per unit; onSizeChanged does the same
 * when data arrived first.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mireto.common.model.EmpPositions;

import java.util.List;

public class SingleBarTwoColorChartView extends BaseFlingTView {

    /**
     * Largest num, then raised by initSpaceValue to five grid steps when it is at least 5.
     */
    private int maxValue;
    private float barMarginTop;
    private float barMarginleft;
    private float barWidth;
    private float barMarginBottom;

    private float lineHeight;
    private EmpPositions empPositions;
    private List<EmpPositions.ObjectBean> objects;
    /**
     * Value step between grid labels.
     */
    private int spaceValue;
    /**
     * Horizontal distance between bar centres, also used to size the scroll range.
     */
    private float barNextBarMargin;


    private final int topColor = Color.parseColor("#D7D7D7");
    private final int botColor = Color.parseColor("#197e7f");
    private Paint barPaint;
    private Paint textPaint;
    /**
     * Pixels per unit of value, shared by both bar segments.
     */
    private float barTotalHeitht;
    private Paint linePaint;

    public SingleBarTwoColorChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SingleBarTwoColorChartView(Context context) {
        this(context, null);
    }

    public SingleBarTwoColorChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(8.8f * density);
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
        // Every metric scales with width, so proportions hold at any size; for example, width 900
        // gives bars 40 px wide and about 134 px apart.
        barWidth = mWidth / 22.5f;
        barMarginBottom = mWidth / 16.6f;
        barMarginleft = mWidth / 5.655f;
        barMarginTop = mWidth/12.41f;
        barNextBarMargin = mWidth/6.7f;

        lineHeight = mWidth/18.94f;


        // Bars are drawn as thick lines, so the stroke width is the bar width.
        barPaint.setStrokeWidth(barWidth);
        if (0 != mWidth && null != objects) {
            // Until objects is set, setEmpPositions applies the scroll range instead. Scroll range is total bar
            // spacing plus 20 dp minus the visible width. For example, 10 bars at width 670 gives
            // 1000 - 670 + 20 dp.
            init(FlingType.X, objects.size() * barNextBarMargin - mWidth+20*density);
            // Taking the max with 1 keeps the divisor positive when every num is zero or the list
            // is empty.
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / Math.max(maxValue, 1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The plot area runs from two bar widths in to one bar width from the right; grid labels
        // are centred at 1.3 bar widths, left of the axis.
        float left = barWidth*2;
        float right = mWidth - barWidth;

        float textLeft = barWidth*1.3f;

        float yb = mHeight - barMarginBottom;


        // Six dashed grid lines at fixed lineHeight spacing above the axis, labelled spaceValue, 2
        // × spaceValue and so on up to 6 × spaceValue.
        for (int i = 1; i<=6 ;i++){
            float y = yb - lineHeight*i;
            Path linePath = new Path();
            linePath.moveTo(left, y);
            linePath.lineTo(right, y);

            PathEffect pathEffect = new DashPathEffect(new float[]{5*density,3*density},1);
            linePaint.setPathEffect(pathEffect);
            linePaint.setColor(Color.parseColor("#ededed"));
            canvas.drawPath(linePath,linePaint);
            String num =""+spaceValue*i;
            canvas.drawText(num,textLeft,y+textPaint.getTextSize()/3,textPaint);
        }

        linePaint.setColor(Color.parseColor("#999999"));
        canvas.drawLine(left,yb,left,0,linePaint);
        canvas.drawLine(left,yb,right,yb,linePaint);


        // Grid and axes are drawn even before any data arrives.
        if (null == objects) {
            return;
        }
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            EmpPositions.ObjectBean info = objects.get(i);
            // For example, bar 2 with a left margin of 160 and 134 px spacing sits at x = 428 when
            // unscrolled; flingOffset shifts every bar left by the same amount.
            float barX = barMarginleft + i * barNextBarMargin - flingOffset;
            canvas.save();
            // The clip keeps scrolled bars and their totals off the y-axis labels; the position
            // label is drawn after restore, so it is not clipped.
            canvas.clipRect(new RectF(left,0,right,yb));
            barPaint.setColor(botColor);
            // Top of the teal part: num 30, midHighNum 10 and 4 px per unit give y = yb - 80, and
            // the grey part then rises 40 px further.
            float y =  yb-barTotalHeitht * (info.num - info.midHighNum);
            canvas.drawLine(barX, yb, barX, y, barPaint);

            String num =""+info.num;
            // The total is placed relative to the top of the teal part, not the top of the grey
            // part.
            canvas.drawText(num,barX,y - textPaint.getTextSize()/1.5f,textPaint);

            barPaint.setColor(topColor);
            canvas.drawLine(barX, y, barX, y-barTotalHeitht * info.midHighNum, barPaint);
            canvas.restore();
            canvas.drawText(info.position, barX, mHeight - textPaint.getTextSize(), textPaint);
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
     * Requires a non-null argument and object list; an empty list leaves maxValue 0 and a grid
     * step of 1.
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
        initSpaceValue();
        // Before the first layout mWidth is 0, so onSizeChanged applies the range and scale later.
        if (0 != mWidth) {
            init(FlingType.X, objects.size() * barNextBarMargin - mWidth+20*density);
            barTotalHeitht = (mHeight - barMarginTop - barMarginBottom) / Math.max(maxValue, 1);
            invalidate();
        }
    }

    /**
     * Rounds the step up to one more than its leading digit, padded with zeros, so labels are
     * round numbers: maximum 37 gives 7, step 8 and maximum 40; maximum 260 gives 52, step 60 and
     * maximum 300. Below 5 the step is 1 and maxValue is left unchanged.
     */
    private void initSpaceValue() {
        // 由于间隔是5段
        if(maxValue < 5){
            spaceValue = 1;
            return;
        }
        int value = (int) (maxValue / 5f);
        String num = ""+value;
        // A leading 9 becomes 10, so a value of 95 gives a step of 100.
        String numFirst = ""+ (Integer.valueOf(num.substring(0,1))+1);
        for(int i = 0; i < num.length()-1; i++){
            numFirst+="0";
        }
        int lastValue = Integer.valueOf(numFirst);
        spaceValue = lastValue;
        // 设置最大值
        maxValue = spaceValue*5;
    }
}
