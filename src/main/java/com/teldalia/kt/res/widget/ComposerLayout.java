/*
 * Custom RelativeLayout that holds image buttons, each wrapped in a LinearLayout and placed around
 * its centre. It toggles them through an Animations object and draws a filled, outlined circle
 * behind them while shown. initData builds the children, stores the sizes and creates the
 * Animations object, so it must run before setLocType, open, collapse or expand. Most fields are
 * static, so the size, duration, buttons, animation object and shown flag are shared by every
 * instance, and the latest initData wins. The static open() acts on that shared state.
 */
package com.teldalia.kt.res.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldalia.kt.loc.R;

/**
 * 
* @ClassName: ComposerLayout 
* @Description:  自定义这种动画布局，其实只是在ViewGroup中绑定许多子View，然后在其中一个中心控制
*                所有子View的动画，实现相应子View的动画效果
 */
@SuppressLint({"ViewConstructor", "DrawAllocation"})
public class ComposerLayout extends RelativeLayout {

	private static Context context;
	
    //控件尺寸
	private static int mHight,mWidth;
	
	//圆形动画执行的时间
	private static int durationMillis;
	
	//圆形动画的半径
	private int radius;
	
	private static Animations animations;
	
	//布局里面的子控件
	public static LinearLayout[] llayouts;
	
	//记录动画播放与否的状态
	private static boolean areButtonsShowing = false;
	
	private Paint paint;
	public ComposerLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		// Writes the static field through this, keeping the application context rather than the
		// activity.
		this.context = context.getApplicationContext();
		areButtonsShowing = false;
		//抗锯齿
		paint = new Paint();
		paint.setAntiAlias(true);
		//必须要要这句话，否则不执行onDraw
		setWillNotDraw(false);
	}
	
	// Each child is measured with the parent's own specs. super.onMeasure runs after
	// setMeasuredDimension, so RelativeLayout's pass sets the final measured size.
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(mWidth,mHight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// Every child gets the same box. Example: mWidth=mHight=400, radius=200, child 60x60 gives
	// left 100+20=120, top 100+15=115, right 300-15=285, bottom 300+15=315.
	protected void onLayout(boolean changed,int l,int t,int r,int b) {
		int mRight,mBottom,mLeft,mTop;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			
			View childView = getChildAt(i);
			int width = childView.getMeasuredWidth();
			int height = childView.getMeasuredHeight();
			mLeft = (mWidth / 2 - radius / 2) + (width / 3);
			mTop = (mHight / 2 - radius / 2) + (height / 4);
			mRight = (mWidth / 2 + radius / 2) - (width / 4);
			mBottom = (mHight / 2 + radius/ 2) + (height / 4);
			childView.layout(mLeft,mTop,mRight,mBottom);
		}
	}
	
	
	public void setLocType(int locType){
		animations.setLocType(locType);
		invalidate();
	}

	/**
	 * 
	 * @param buttonsResourceId  每个按钮上的图片资源
	 * @param radius 动画圆的半径
	 * @param durationMillis 每个动画执行的时间
	 */
	public void initData(int[] buttonsResourceId,int locType,int radius,int durationMillis,int mWidth,int mHight,int centerType) {
		this.radius = radius;
		ComposerLayout.durationMillis = durationMillis;
		this.mWidth = mWidth;
		this.mHight = mHight;
		removeAllViews();
		llayouts = new LinearLayout[buttonsResourceId.length];
		for (int i = 0; i < buttonsResourceId.length; i++) {
			ImageView img = new ImageView(context);
			img.setImageResource(buttonsResourceId[i]);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(param);
			
			llayouts[i] = new LinearLayout(context);
			// Ids 100+i let a shared click listener tell the buttons apart by view.getId().
			llayouts[i].setId(100+i);
			llayouts[i].addView(img);
			// Buttons start invisible, and the Animations calls reveal or hide them.
			llayouts[i].setVisibility(View.INVISIBLE);
			addView(llayouts[i]);
		}
		animations = new Animations(this,locType,radius,centerType);
		invalidate();
	}
	
	//绘制动画底层的圆
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		int mCenterX = getWidth()/2;
		int mCenterY = getHeight()/2;
		
		//底层的圆
		int dis = mWidth/4 + 20;
		if(areButtonsShowing){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(context.getResources().getColor(R.color.loc_circle_bg));
			// The circle is drawn twice, filled and then stroked in a second colour, 10 px above
			// the centre.
			canvas.drawCircle(mCenterX, mCenterY-10, dis, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(context.getResources().getColor(R.color.abardeen_blue));
			canvas.drawCircle(mCenterX, mCenterY-10, dis, paint);
		}
		super.onDraw(canvas);
	}
	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px 
     */  
    public static int dip2px(Context context, float dpValue) {  
     final float scale = context.getResources().getDisplayMetrics().density;  
          // Adding 0.5 before truncating rounds positive values to the nearest pixel, for example
          // 3dp at density 1.5 gives 4.5+0.5=5.
          return (int) (dpValue * scale + 0.5f);  
    }  
	
	/**
	 * 动画入口函数
	 */
	public static void open() {
		//动画播放记录
		if (areButtonsShowing) {
			animations.startAnimationsOut(durationMillis);
		} else {
			animations.startAnimationsIn(durationMillis);
		}
		// The flag flips only after the animation is chosen, so the next call runs the opposite
		// direction.
		areButtonsShowing =!areButtonsShowing;
	}
	
	/**
	 * 圆形消失动画
	 */
	public void collapse() {
		animations.startAnimationsOut(durationMillis);
		areButtonsShowing =false;
	}
	
	/**
	 * 圆形展开动画
	 */
	public void expand() {
		animations.startAnimationsIn(durationMillis);
		areButtonsShowing =true;
	}
	
	public boolean isShow() {
		return areButtonsShowing;
	}

	// Only buttons that exist at call time get the listener. A later initData creates new buttons,
	// so the listener must be set again.
	public void setButtonsOnClickListener(final OnClickListener listener) {
		if (llayouts != null && llayouts.length > 0) {
			for (int i = 0; i < llayouts.length; i++) {
				if (llayouts[i] != null) {
					llayouts[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onClick(view);
						}
					});
				}
			}
		}
	}
}
