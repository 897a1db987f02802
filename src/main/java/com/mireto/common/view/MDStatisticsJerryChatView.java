/*
 * Draws two identical ring charts side by side from a list of JerryChartInfo slices. A colour-dot
 * legend sits on the right, the average score is shown in the left hole and the class head count
 * in the right one. onMeasure fixes the height at 15.56/38 of the width. onSizeChanged turns that
 * size into one unit of h/15.56 and derives every margin, font size and pie rectangle from it, and
 * onDraw reads those fields on each pass. setData copies the slices and redraws, while setExtra
 * only stores the two centre values.
 */
package com.mireto.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mireto.common.model.JerryChartInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MDStatisticsJerryChatView extends BaseView {

	
	
	private static final String TAG = "JerryChartView";
	
	/**
	 * The view's own copy of the slices; setData replaces its contents instead of keeping the
	 * caller's list.
	 */
	private List<JerryChartInfo> datas = new ArrayList<>();
	private Paint paint;
	private Paint selectPaint;		//选中画笔
	private Paint linePaint;		//线段画笔
	private Paint bottomPaint;		   //球内数值画笔
	private Paint textPaint;       //文字描述画笔
	private float bottomTextHeight;     //球内属性字体大小
	private float avgTotalPoints;		   //球内第一个属性
	private int total;				   //球内第二个属性
	private float textSize = 24;    //本文内容字体大小
	private int lineColor = Color.WHITE;    //中心圆的颜色
	private int lineWidth = 20;					//线段画笔宽度
	private float mWidth;       //控件宽度
	private float mHeight;		//控件高度
	private float marginL;		//左侧饼图左边距
	private RectF rectFst;   //右侧饼形矩形
	private RectF rectMax;		//左侧饼图外框矩形
	private RectF rectMin;       //左侧饼形矩形
	/**
	 * Rebuilt on every draw with one {start, sweep} pair per slice, both reduced modulo 360, so a
	 * single slice holding 100% is stored with a sweep of 0.
	 */
	private ArrayList<Float[]> angles;	//各扇形的起始角度与扫过角度
	private float pointSpace;   //行间距
	/**
	 * Running start angle kept between draws; when the total is non-zero the sweeps of one pass
	 * add up to 360, so the next pass starts at the same angle modulo 360.
	 */
	private float startAngle = 0;   //开始的角度
	/**
	 * The constructor's 50 is replaced by 0.8 units as soon as onSizeChanged runs.
	 */
	private float distance = 30;	//饼形与上下边界的间距
	private float rectfSize;		//饼形直径
	private float rectfSizeFloat;	   //浮起饼形直径
	private float marginLeft;		//右侧饼图左边距
	private float textMarginL;		//文字描述起始位置距右边界的距离
	
	public MDStatisticsJerryChatView(Context context) {
		this(context, null);
	}

	public MDStatisticsJerryChatView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public MDStatisticsJerryChatView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		distance = 50f;
		// The paints are created here so that onSizeChanged, which sets their stroke width and
		// text sizes, finds them already built.
		init(context);
	}
	
	
	
	public void setOnChatClickLinstener() {
	}
	
	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿
		paint.setStyle(Paint.Style.FILL);//填充（实心）
		
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿
		selectPaint.setStyle(Paint.Style.FILL);//填充（实心）
		selectPaint.setColor(Color.parseColor("#40000000"));//黑色 25% 不透明度
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);//内空心
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStyle(Paint.Style.STROKE);//空心
		
		bottomPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// Centre alignment makes the x given to drawText the middle of the string, which is how
		// the hole values line up with the circle centres.
		bottomPaint.setTextAlign(Paint.Align.CENTER);
		bottomPaint.setColor(Color.parseColor("#2f3b4c"));
		bottomPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#666666"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		
	}
	
	/**
	 * 
	 * 设置对应的JERRY圆饼图形数据
	 * 
	 * @param datas
	 */
	public void setData(List<JerryChartInfo> datas) {
		// Null or empty input is ignored: the previous slices stay and no redraw is requested.
		if (datas == null || datas.size() == 0) {
			return;
		}
		this.datas.clear();
		this.datas.addAll(datas);
		invalidate();
	}
	
	/**
	 * Stores the centre values without invalidating, so they appear on the next redraw; calling
	 * this before setData lets setData's invalidate pick them up.
	 */
	public void setExtra(float avg,int total){
		this.avgTotalPoints = avg;
		this.total = total;
	}

	
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float r;
		float max = 0,min = Integer.MAX_VALUE;
		// This local sum of progress values shadows the head-count field this.total and is the
		// denominator for every sweep.
		float total = 0;
		r = rectfSize*5f/12f;
		for (JerryChartInfo data : datas) {
			float v = data.getProgress();
			total+=v;
			if (v > max) {
				max = v;
			}
			if (v < min) {
				min = v;
			}
		}
		angles = new ArrayList<Float[]>();
		
		float mSwipeAngle = 0;
		for (int i = 0; i < datas.size(); i++) {
			 JerryChartInfo chartDataInfo = datas.get(i);
			 paint.setColor(chartDataInfo.getColor());
			 // Each sweep is the slice's share of 360: progress 30, 50 and 20 (total 100) give
			 // 108, 180 and 72 degrees; a zero total gives every slice a sweep of 0 instead of
			 // dividing by zero.
			 mSwipeAngle = total == 0 ? 0 : 360f*chartDataInfo.getProgress()/total;
			 angles.add(new Float[]{startAngle%360, mSwipeAngle%360});
			if (chartDataInfo.isFloat()) {
				RectF floatRect = new RectF((mHeight-rectfSizeFloat)/2f+marginL, (mHeight-rectfSizeFloat)/2f, (mHeight+rectfSizeFloat)/2f+marginL, (mHeight+rectfSizeFloat)/2f);
				final float progress = chartDataInfo.getProgress();
				canvas.drawArc(rectMin, startAngle, mSwipeAngle, true, paint);
				canvas.drawArc(rectFst, startAngle, mSwipeAngle, true, paint);
			}else{
				// 画左侧饼形
				canvas.drawArc(rectMin, startAngle, mSwipeAngle, true, paint);

				// 画右侧饼形
				canvas.drawArc(rectFst, startAngle, mSwipeAngle, true, paint);
			}

			// Advanced only after both pies are drawn, so the left and right charts get the same
			// slice angles.
			startAngle+=mSwipeAngle;
			
			
			// 画图例点以及文字描述
 			int count = datas.size();
 			float space = pointSpace;

 			// Rows are pointSpace apart and the block is centred vertically: with height 155.6,
 			// pointSpace 28 and three rows, the baselines land at 49.8, 77.8 and 105.8.
 			float startY = (mHeight-count*space)/2f+space*(i+0.5f);

 			// The dot takes the slice colour still set on paint, and its size comes from the
 			// stroke width of 0.78 units; it is raised a third of the text size to sit level with
 			// the text.
 			canvas.drawPoint(mWidth-textMarginL+textSize*2f,startY-textSize/3f , paint);
 			canvas.drawText(datas.get(i).getText(),mWidth-textMarginL+textSize*4f, startY, textPaint);
 			// Progress is truncated to an int for display, so 33.9 shows as 33.
 			canvas.drawText(""+((int)datas.get(i).getProgress()),mWidth-textMarginL+textSize*6f, startY, textPaint);

		}
		
		// Drawn after every slice so it covers them: a radius of 3/8 of the pie diameter, against
		// the pie's 1/2, leaves a ring a quarter of the pie radius thick.
		paint.setColor(lineColor);
		canvas.drawCircle(mHeight/2f+marginL, mHeight/2f, rectfSize*3f/8f, paint);
		canvas.drawCircle(mHeight/2f+marginLeft, mHeight/2f, rectfSize*3f/8f, paint);
		
		
		
		// Captions sit half a text size above the centre and values one value-text size below it,
		// so each hole shows a caption over a number.
		canvas.drawText("平均分",mHeight/2f+marginL, mHeight/2f-textSize/2f, textPaint);
		canvas.drawText("全班",mHeight/2f+marginLeft, mHeight/2f-textSize/2f, textPaint);
		

		
		// Formatted to one decimal place, so an average of 87.46 is shown as 87.5.
		String text = String.valueOf(new DecimalFormat("0.0").format(avgTotalPoints));
		canvas.drawText(text,mHeight/2f+marginL, mHeight/2f+bottomTextHeight, bottomPaint);
		canvas.drawText(String.valueOf(this.total)+"人",mHeight/2f+marginLeft, mHeight/2f+bottomTextHeight, bottomPaint);

		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mWidth = w;
		this.mHeight = h;
		// Every size is a multiple of this unit, and since onMeasure makes h equal w*15.56/38, a
		// unit is also w/38. For w 380: unit 10, text 11, value text 16.2, row gap 28, pie
		// diameter 139.6, left offset 0.8, right offset 150, legend start 290.
		float unit = h/15.56f;     //1个单位等于控件高度的1/15.56
		this.marginL = w/38f*0.08f;
		this.marginLeft = w/38f*15f;
		this.textMarginL = w/38f*9f;
		pointSpace = 2.8f*unit;      //初始化行间距
		
		paint.setStrokeWidth(0.78f*unit);
		
		
		bottomTextHeight = 1.62f*unit;  //球内字体大小
		distance = 0.8f*unit;
		textSize = 1.10f*unit;     //字体大小
		textPaint.setTextSize(textSize);
		bottomPaint.setTextSize(bottomTextHeight);
		
		// rectMin and rectFst are squares of this diameter centred vertically and shifted right by
		// marginL and marginLeft; rectMax spans the full height.
		rectfSize = mHeight-distance*2f;
		rectfSizeFloat = mHeight;
		rectMin = new RectF((mHeight-rectfSize)/2f+marginL, (mHeight-rectfSize)/2f, (mHeight+rectfSize)/2f+marginL, (mHeight+rectfSize)/2f);  //左侧饼形矩形
		rectMax = new RectF(marginL, 0, mHeight+marginL, mHeight);    //左侧饼图外框矩形
		rectFst = new RectF((mHeight-rectfSize)/2f+marginLeft, (mHeight-rectfSize)/2f, (mHeight+rectfSize)/2f+marginLeft, (mHeight+rectfSize)/2f);  //右侧饼形矩形
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 takes the size offered by each spec; only the width is kept.
		int defaultWidth = getDefaultSize(0, widthMeasureSpec);
		int defaultHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(defaultWidth, defaultHeight);
		
		//获取测量之后的View的宽、高
		float measureWidth = getMeasuredWidth();
		// The height is forced to 15.56/38 of the width whatever the parent offered, and both
		// sizes go to the superclass as EXACTLY so this ratio is what gets measured.
		float measureHeight = measureWidth/38f*15.56f;
		
		widthMeasureSpec  = View.MeasureSpec.makeMeasureSpec((int) measureWidth, View.MeasureSpec.EXACTLY);
		heightMeasureSpec  = View.MeasureSpec.makeMeasureSpec((int) measureHeight, View.MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	
}
