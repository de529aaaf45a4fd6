package com.teldalia.kt.res.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.teldalia.kt.utils.ViewUtils;

public class SignatureBoardView extends View{

	private Bitmap bitmap;
	private Canvas bitCanvas; 
	private Paint paint;
	private Path path;
	private float cur_x, cur_y;  
	private int clr_bg, clr_fg; 
	private boolean isMoving, isBlank; 
	/**
	 * Read by callers: true after clean or a down, and false once a move changes both x and y.
	 */
	public boolean isClean = false;
	private String text;
	
	private Context context;
	
	public SignatureBoardView(Context paramContext)
	{
		super(paramContext);
	}

	public SignatureBoardView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);

		this.context = paramContext;
		this.clr_bg = Color.WHITE;
		this.clr_fg = Color.BLACK;

		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(3.0F);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(this.clr_fg);

		this.path = new Path();
	}

	public void setTextView(String text){
		this.text = text;
	}
	
	private void initCanvas() {
		
		// Needs the view laid out, since the bitmap takes the current width and height, and needs
		// the text set, since it is measured below.
		this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		this.bitCanvas = new Canvas(bitmap);
		this.bitCanvas.drawColor(this.clr_bg);
		
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		bitCanvas.drawLine(0, getHeight()-ViewUtils.dpToPx(context, 50), getWidth(), getHeight()-ViewUtils.dpToPx(context, 50), paint);
		
		this.paint.setTextSize(ViewUtils.dpToPx(context, 12));
		this.paint.setStrokeWidth(0);
		this.paint.setTypeface(Typeface.DEFAULT);
		
		float textWidth = paint.measureText(this.text);
		Log.d("zdk", "textWidth="+textWidth);
		// There is one fallback only: if the 12 dp text is too wide, it is drawn at 10 dp without
		// measuring again, and still centred even if it overflows.
		if(textWidth<getWidth()) {
			this.bitCanvas.drawText(text, (getWidth()-textWidth)/2, getHeight()-ViewUtils.dpToPx(context, 35), paint);
		}else{
			this.paint.setTextSize(ViewUtils.dpToPx(context, 10));
			float textWidth1 = paint.measureText(this.text);
			this.bitCanvas.drawText(text, (getWidth()-textWidth1)/2, getHeight()-ViewUtils.dpToPx(context, 35), paint);
		}
		
		// The shared paint goes back to the 3 px black stroke used for signatures.
		this.paint.setStrokeWidth(3.0F);
		this.paint.setColor(this.clr_fg);

		this.isBlank = true;
	}
	
	public void setBackgroundBitmap(Bitmap bg) {
		this.bitmap = bg.copy(Bitmap.Config.ARGB_8888, true);
		this.bitCanvas = new Canvas(bg.copy(Bitmap.Config.ARGB_8888, true));
		// Marking the board not blank makes the next down or clean call initCanvas, which replaces
		// this bitmap.
		this.isBlank = false;
	}
	
	@Override
	protected void onDraw(Canvas paramCanvas) {
		paramCanvas.drawColor(this.clr_bg);
		// bitmap is null until the first touch, clean, or setBackgroundBitmap; until then only the
		// background colour and the live path are drawn.
		if (this.bitmap != null) {
			paramCanvas.drawBitmap(this.bitmap, 0.0F, 0.0F, null);
		}
		paramCanvas.drawPath(this.path, this.paint); 
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	} 
	
	public void clean() { 
		// A fresh board is built first if needed, then filled with the background, which also
		// covers the guide line and caption; setting isBlank false makes the next down draw them
		// again.
		if (!this.isBlank) { 
			initCanvas();
		}
		
		this.isClean = true;
		this.path.reset();
		this.bitCanvas.drawColor(this.clr_bg);
		
		this.isBlank = false;

		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		float f1 = paramMotionEvent.getX();
		float f2 = paramMotionEvent.getY();

		switch (paramMotionEvent.getAction()) { 
		case MotionEvent.ACTION_DOWN:
			// The first down, or one after clean or setBackgroundBitmap, rebuilds the board; later
			// strokes are added to it.
			if (!isBlank) {
				initCanvas();
			}

			cur_x = f1;
			cur_y = f2; 
			path.moveTo(this.cur_x, this.cur_y); 
			isMoving = true;
			isClean = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (isMoving) {
				// The control point is the previous point and the end is the new one, so each
				// segment is a straight line between touch samples.
				path.quadTo(this.cur_x, this.cur_y, f1, f2); 
				// A move along only one axis leaves isClean true.
				if ((this.cur_x != f1) && (this.cur_y != f2)) {
					isClean = false;
				}
				this.cur_x = f1;
				this.cur_y = f2;
			} 
			break; 
		case MotionEvent.ACTION_UP:
			// Commits the stroke into the bitmap and clears the live path, so it is not drawn
			// twice.
			this.bitCanvas.drawPath(this.path, this.paint); 
			this.path.reset();
			this.isMoving = false; 
		} 
		// Every event is consumed and triggers a redraw.
		this.invalidate();
		return true;
	}
}
