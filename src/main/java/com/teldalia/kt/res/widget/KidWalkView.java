/*
 * Draws one of three running-kid frames at the view's top-left and cycles them with a Handler.
 * beginWalking clears any pending frame message and posts one after 50 ms; each frame message then
 * advances the index, redraws and schedules the next one 100 ms later. stopWalking removes the
 * pending frame messages and posts a reset to frame 0, the standing pose. setTranslateAnimation
 * slides the view by the offset between two points over 800 ms.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.teldalia.kt.loc.R;

/** 
* @ClassName: KidWalkView
* @Description: 儿童跑步视图
*/
public class KidWalkView extends View {
	private static String TAG = "KidWalkView";

	Resources res;
	/**
	 * Index into kidPicArray; 0 means stopped, and a running cycle shows only 1 and 2.
	 */
	int walkIndex = 0;
	Drawable[] kidPicArray;
	final int HANDLER_WHAT_BEGIN_WALKING = 100;
	final int HANDLER_WHAT_STOP_WALKING = 101;
	Message msgWalk;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so frame
	 * changes and invalidate run on that thread.
	 */
	Handler animHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case HANDLER_WHAT_BEGIN_WALKING:
				// With three frames the cycle runs 0→1→2→1→2…, skipping the starting pose after
				// the first step.
				if(walkIndex == kidPicArray.length - 1)
				{
					walkIndex = 1;//0张图片是起步动作
				}
				else
					walkIndex += 1;
				
				invalidate();
				// Reschedules itself, so the loop runs until stopWalking removes the pending
				// message.
				Message m = new Message();
				m.what = HANDLER_WHAT_BEGIN_WALKING;
				animHandler.sendMessageDelayed(m, 100);
				break;
			case HANDLER_WHAT_STOP_WALKING:
				walkIndex = 0;
				invalidate();
				break;
			}
		}
		
	};
	
	/**
	 * 内部自定义的动画listener
	 */
	private interface CustomTranslationListener {
		/** 
		* @Title: onSchedule 
		* @Description: 执行中
		*/
		public void onSchedule();
	}
	
	public KidWalkView(Context context) {
		super(context);
		initRes();
		invalidate();
	}
	/** 
	* @Title: setTranslateAnimation 
	* @Description: 设置动画
	* @param from
	* @param to
	* @param l     
	*/
	private void setTranslateAnimation(Point from, Point to, final CustomTranslationListener l) {

		float xStart = 0;
		// Offsets are relative to the view's current place: going from (10,20) to (110,20) slides
		// it 100 px right.
		float xend = to.x - from.x;
		float yStart = 0;
		float yEnd = to.y - from.y;
		
	    TranslateAnimation translateAnimation = new TranslateAnimation(xStart, xend, yStart, yEnd);
	    translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	    translateAnimation.setDuration(800);
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				Log.i(TAG, "setTranslateAnimation onAnimationStart");
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				Log.i(TAG, "setTranslateAnimation onAnimationRepeat");
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.i(TAG, "setTranslateAnimation onAnimationEnd");
				KidWalkView.this.clearAnimation();
				KidWalkView.this.setVisibility(View.VISIBLE);
			}
		});
	      
	    this.startAnimation(translateAnimation);
	    translateAnimation.startNow();
	}

	public KidWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRes();
		invalidate();
	}
	/** 
	* @Title: initRes 
	* @Description: 加载资源文件
	*/
	private void initRes()
	{
		Drawable kidBitmap01;
		Drawable kidBitmap02;
		Drawable kidBitmap03;
		res = this.getResources();
		kidBitmap01 = res.getDrawable(R.drawable.history_kid_run1);
		kidBitmap02 = res.getDrawable(R.drawable.history_kid_run2);
		kidBitmap03 = res.getDrawable(R.drawable.history_kid_run3);
		kidPicArray = new Drawable[]{kidBitmap01, kidBitmap02, kidBitmap03};
	}
	
	public void beginWalking()
	{
		// Clearing pending frames first means a second call restarts the loop instead of running
		// two loops at double speed.
		animHandler.removeMessages(HANDLER_WHAT_BEGIN_WALKING);
		msgWalk = new Message();
		msgWalk.what = HANDLER_WHAT_BEGIN_WALKING;
		animHandler.sendMessageDelayed(msgWalk, 50);
	}
	
	public void stopWalking()
	{
		// Removing the pending frame message first stops it from moving the index off 0 after the
		// reset.
		animHandler.removeMessages(HANDLER_WHAT_BEGIN_WALKING);
		animHandler.sendEmptyMessage(HANDLER_WHAT_STOP_WALKING);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable tmpDrawable = kidPicArray[walkIndex];
		// Each frame is drawn at its intrinsic size from the top-left corner and is not scaled to
		// the view.
		tmpDrawable.setBounds(0, 0, tmpDrawable.getIntrinsicWidth(), tmpDrawable.getIntrinsicHeight());
		tmpDrawable.draw(canvas);
	}
}
