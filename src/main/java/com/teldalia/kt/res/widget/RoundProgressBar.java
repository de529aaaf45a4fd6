/*
 * Draws a circular progress indicator: a thin ring, an arc whose sweep follows progress over max,
 * a dot at the arc's start, and in stroke style a centred percentage. Colours, sizes, max and
 * style come from the RoundProgressBar styled attributes, with fallbacks given in the constructor.
 * setProgress is synchronized and posts an invalidate, so it can be called off the UI thread. The
 * other setters only store a value, which onDraw picks up on its next pass.
 */
package com.teldalia.kt.res.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.teldalia.kt.loc.R;

public class RoundProgressBar extends View{
	private Paint paint;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize,textSize2;
	private float roundWidth;
	private int max = 100;
	private int progress;
	private boolean textIsDisplayable;
	private int style;
	/**
	 * Values for style, compared in onDraw: STROKE draws a ring arc plus the percentage text, FILL
	 * draws a filled pie wedge without text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;
	
	private Context context;
	
	public RoundProgressBar(Context context) {
		this(context, null);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		//获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// getDimension returns pixels, so the fallbacks 24 and 5 are raw pixel sizes.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 24);
		textSize2 = textSize;
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		Log.i("log", "init roundWidth== "+roundWidth);
		// A max of 0 from XML or setMax gives an arc sweep of 0 in onDraw.
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		// Style defaults to 0, which is STROKE.
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		Log.i("log", "style=="+style+" textIsDisplayable=="+textIsDisplayable);
		mTypedArray.recycle();
	}
	
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth()/2; //获取圆心的x坐标
		// The ring is centred on (width/2, width/2), so only the width sets its size; e.g. width
		// 200 and roundWidth 20 give centre 100 and radius 90.
		int radius = (int) (centre - roundWidth/2); //圆环的半径
		paint.setColor(roundColor); //设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); //设置空心
		// The ring is stroked at a quarter of roundWidth, e.g. 5 px for 20.
		paint.setStrokeWidth(roundWidth/4); //设置圆环的宽度
		Log.i("log", "roundWidth=="+roundWidth );
		paint.setAntiAlias(true); //消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); //画出圆环
		/**
		 * 画进度百分比
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT); //设置字体
		int percent = (int)(((float)progress / (float)max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
		if(percent>999){
			textSize2 = textSize*2/3;
		}else {
			textSize2 = textSize*2/3;
		}
		// Both branches give the same value, so the text is always drawn at two thirds of textSize
		// (16 for 24), while the baseline offset below still uses the full textSize.
		paint.setTextSize(textSize2); //设置百分比字体大小
		float textWidth = paint.measureText(percent + ""); //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		float ratioWidth = paint.measureText("%");
		// The digits start at centre minus half of the combined digit and percent widths, and the
		// percent sign starts at centre plus (digits minus percent)/2, which is exactly where the
		// digits end, so the pair is centred horizontally; the baseline sits textSize/4 above the
		// centre.
		if(percent>=0 && style== STROKE){
			paint.setTextSize(textSize2);
			canvas.drawText(percent + "", centre - (textWidth+ratioWidth)/2, centre - textSize/4, paint); //画出进度百分比
			canvas.drawText("%", centre + (textWidth- ratioWidth)/2, centre - textSize/4, paint); //画出进度百分比
			
			
		}

		/**
		 * 画圆弧 ，画圆环的进度
		 */

		paint.setStrokeWidth(roundWidth/4+3); //设置圆环的宽度
		// The progress colour is read from the v5_common_blue_color resource on each draw, not
		// from roundProgressColor.
		paint.setColor(context.getResources().getColor(R.color.v5_common_blue_color)); //设置进度的颜色
		// The bounding square matches the ring's circle, so the arc lies on top of the ring.
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); //用于定义的圆弧的形状和大小的界限

		switch (style) {
		case STROKE:{
			paint.setStyle(Paint.Style.STROKE);
			if(progress!=0){
				Paint progressPaint = new Paint();
				progressPaint.setColor(context.getResources().getColor(R.color.v5_common_blue_color));
				progressPaint.setAntiAlias(true); //消除锯齿
				progressPaint.setStyle(Paint.Style.FILL);
				// The dot sits at angle 0 (three o'clock), where the arc starts, with radius
				// roundWidth/4; it is drawn only once progress is non-zero.
				canvas.drawCircle(centre+radius, getHeight()/2, roundWidth/4, progressPaint);
				}
			// The sweep uses integer maths and runs clockwise from three o'clock; progress 25 of
			// max 100 gives 90 degrees. useCenter false draws only the outline arc.
			canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
			break;
		}
		case FILL:{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if(progress!=0){
				Paint progressPaint = new Paint();
				progressPaint.setAntiAlias(true); //消除锯齿
				progressPaint.setColor(context.getResources().getColor(R.color.v5_common_blue_color));
				progressPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centre+radius, getHeight()/2, roundWidth/4, progressPaint);
				// With useCenter true and FILL_AND_STROKE paint this draws a filled pie wedge from
				// the centre; nothing is drawn for progress 0.
				canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, true, paint);
			}
			break;
		}

		default:
			break;
		}
		
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted here; only negative values throw.
		if(max < 0){
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
	 * 刷新界面调用postInvalidate()能在非UI线程刷新
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Negative progress throws; values above max are stored as given, giving a percent over
		// 100 and a sweep beyond 360.
		if(progress < 0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		this.progress = progress;
		postInvalidate();
	}

	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * This and the setters below store the value without invalidating, so the change shows on the
	 * next redraw.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}
	
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		// Changes both the ring radius (centre minus half of it) and the stroke widths: a quarter
		// of it for the ring, and a quarter plus 3 for the arc.
		this.roundWidth = roundWidth;
	}

}
