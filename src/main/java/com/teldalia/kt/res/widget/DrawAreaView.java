/*
 * Lets the user trace a closed loop with a finger, but only while enabled. A touch down starts a
 * new point list and path. Each move adds a point once it is far enough from the last one and
 * checks whether the new segment crosses the earlier path. A crossing trims the points before it
 * and completes the loop at once. Otherwise, on touch up, the loop completes if the segment from
 * the last point back to the first crosses nothing, and is cancelled if it does. The listener
 * hears the start, the end with the point list, and the cancel, and getArea returns the points
 * only after completion.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/***********************
 * 地图安全区域设置画圈
 * ***************************/
public class DrawAreaView extends View {
	private final String TAG = "DrawAreaView";
	/**
	 * Touch points in view pixels; once mComplete is set they are the vertices of the loop.
	 */
	private ArrayList<Position> mPosArray = new ArrayList<Position>(); // 位置数组
	private Path mPath = new Path(); // 画笔绘制的路径
	Paint mPaint = new Paint(); // 画笔样式
	/**
	 * mComplete is set when the loop closes and blocks further move and up handling until the next
	 * touch down.
	 */
	private boolean mEnable, mComplete; // 是否可用(使用者是否在点击圈圈功能)，是否形成圈.
	private static int LINE_WIDTH  = 4;// 4dp;
	private static int LINE_COLOR  = Color.BLUE;// 颜色;
	private final int MIN_DP_FOR_MOVE  = 5;// 最小画线长度
	/**
	 * Static, so every constructor overwrites it for all instances: 5 dp at density 2.0 gives 10
	 * px.
	 */
	public static int MIN_LENGTH_FOR_MOVE;// 经计算后的最小画线长度

	public class Position {
		public int x, y; // 位置坐标

		public Position() {
			this(0, 0);
		}

		public Position(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public boolean equal(int x, int y) {
			return this.x == x && this.y == y;
		}

		public boolean equal(Position another) {
			return another.x == x && another.y == y;
		}
	}

	OnDrawAreaListener drawListener;

	public DrawAreaView(Context context) {

		super(context);
		// 设置画笔样式
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(LINE_COLOR);
		mPaint.setStrokeWidth(dp2px(LINE_WIDTH));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND); // set the join to round
		mPaint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
		setMinLengthForMove();
		mEnable = false;
	}

	/**
	 * Returns the same list the view keeps editing, not a copy, or an empty list while no loop is
	 * complete.
	 */
	public ArrayList<Position> getArea() {
		return mComplete ? mPosArray : new ArrayList<Position>(0);
	}

	public void setOnDrawAreaListener(OnDrawAreaListener l) {
		drawListener = l;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
		if (enable) {
			// A translucent blue tint (alpha 0x3F) while drawing is allowed; disabling clears the
			// tint but keeps the drawn path.
			setBackgroundColor(0x3F0000FF);
		} else {
			setBackgroundColor(0x00000000);
		}
	}

	public boolean getEnable() {
		return mEnable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * Resets only the drawn path; the point list and mComplete stay, so getArea can still return
	 * the last loop.
	 */
	public void clear() {
		mPath.reset();
		invalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(); // 触控点的位置
		int y = (int) event.getY(); 
		Position currentPos = new Position((int) event.getX(), (int) event.getY());
		boolean ret = false;
	
		if (mEnable) {
			ret = true;
		} else {
			// Returning false leaves the event unconsumed when drawing is disabled.
			return false;
		}
	
		switch (event.getAction()) {
	
		case MotionEvent.ACTION_DOWN: // 起笔
			// A new stroke discards any previous loop.
			mComplete = false;
			mPath.reset();
			mPath.moveTo(x, y);
			
			if (mPosArray == null) {
				mPosArray = new ArrayList<Position>();
			} else {
				mPosArray.clear();
			}
			
			mPosArray.add(new Position(x, y));
			drawListener.onDrawStart();
			break;
	
		case MotionEvent.ACTION_UP: // 落笔
			if (!mComplete) {
				// In closing mode the range is 1 to size-4, so with 6 points only segments 1-2 and
				// 2-3 are tested against the segment from the last point to the first.
				int intersectPos = getIntersectPos(mPosArray.get(0), mPosArray.get(mPosArray.size() - 1), true); // 计算是否与之前的路径有交点
				rebuildPath(); // 路径重建
	
				if (intersectPos == -1) { // 首尾连线与路径没有相交，圈完成
					mComplete = true;
					drawListener.onDrawEnd(mPosArray);
					invalidate();
				}else{ // 有相交，取消选择
					drawListener.onDrawCancel();
					invalidate();
				}
			}
			break;
	
		case MotionEvent.ACTION_MOVE: // 落笔移动
			if (!mComplete) {
				handleTouchMove(currentPos); // 移动中
				invalidate();
			}
			break;
	
		default:
			break;
		}
	
		return ret;
	}

	// 使用二次曲线重建路径，提高绘图效果
	private void rebuildPath() {
		int size = mPosArray.size();
		Position point;
		Position nextPoint;
		mPath.reset();
		mPath.moveTo(mPosArray.get(0).x, mPosArray.get(0).y); // 把第一个点设置为起点

		for (int i = 0; i < size; i++) {
			point = mPosArray.get(i);

			if (i == size - 1) {
				nextPoint = mPosArray.get(0);
				mPath.quadTo(point.x, point.y, nextPoint.x, nextPoint.y);
			} else {
				nextPoint = mPosArray.get(i + 1);
				mPath.quadTo(point.x, point.y, (point.x + nextPoint.x) / 2, (point.y + nextPoint.y) / 2);
			}
		}
	}

	private boolean handleTouchMove(Position currentPos) {
		if (mPosArray.size() == 0) {
			return false;
		}
		
		int size = mPosArray.size();
		Position lastPos;
			
		lastPos = mPosArray.get(size - 1);

		// A move is dropped only when both axes are under the threshold; with 10 px, a move of
		// (3,12) is accepted.
		if (Math.abs(currentPos.x - lastPos.x) < MIN_LENGTH_FOR_MOVE
				&& Math.abs(currentPos.y - lastPos.y) < MIN_LENGTH_FOR_MOVE) {
			return false; // 不处理太小的移动
		}
	
		if (size >= 2) {
			if (currentPos.equal(mPosArray.get(size - 2))) { // 回到上一个点
				return false;
			}
		}
	
		// In open mode the range is 0 to size-3, which skips the last segment because it shares
		// lastPos with the new segment; with 5 points, segments 0-1 to 2-3 are tested.
		int intersectPos = getIntersectPos(currentPos, lastPos, false); // 计算是否与之前的路径有交点
	
		if (intersectPos == -1) { // 与之前路径没有交点
			addToPath(currentPos, lastPos); // 添加当前点到路径
			mPosArray.add(currentPos);
		} else { // 与之前的路径有交点，移除交点之前的路径点
			Position interPos = mPosArray.get(intersectPos);
	
			// Drops points 0..i so the list starts after the crossed segment. For example,
			// crossing segment 2-3 of 8 points leaves points 3..7, and currentPos itself is not
			// added.
			for (int i = 0; i <= intersectPos; i++) {
				mPosArray.remove(0);
			}
	
			rebuildPath();
			mComplete = true;
	
			drawListener.onDrawEnd(mPosArray);
		}
	
		return true;
	}
	
	// 获取与之前路径的交点
	private int getIntersectPos(Position currentPos, Position lastPos, boolean isCircleClosed) {
		int size = mPosArray.size();
		int start = isCircleClosed ? 1 : 0;
		int end = isCircleClosed ? size - 3 : size - 2;
		Position p1 = currentPos;
		Position p2 = lastPos;
		Position p3;
		Position p4;
	
		for (int i = start; i < end; i++) {
			p3 = mPosArray.get(i);
			p4 = mPosArray.get(i + 1);
			if (isIntersect(new Line(p1, p2), new Line(p3, p4))) {
				return i;
			}
		}
	
		return -1;
	}
	
	// 向路径里添加一个点
	private void addToPath(Position currentPos, Position lastPos) {
		float dx = Math.abs(currentPos.x - lastPos.x);
		float dy = Math.abs(currentPos.y - lastPos.y);
		mPath.quadTo(lastPos.x, lastPos.y, (currentPos.x + lastPos.x) / 2, (currentPos.y + lastPos.y) / 2);
	}

	public class Line {
		Position a;
		Position b;
	
		public Line(Position s, Position e) {
			a = s;
			b = e;
		}
	}
	
	/**
	 * Cross product of p1-p0 and p2-p0; its sign tells on which side of the line through p0 and p2
	 * the point p1 lies.
	 */
	float multiply(Position p1, Position p2, Position p0) {
		return ((p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y));
	}
	
	// 判断两条线段是否相交
	boolean isIntersect(Line line1, Line line2) {
		if ((Math.max(line1.a.x, line1.b.x) >= Math.min(line2.a.x, line2.b.x))
				&& (Math.max(line2.a.x, line2.b.x) >= Math.min(line1.a.x, line1.b.x))
				&& (Math.max(line1.a.y, line1.b.y) >= Math.min(line2.a.y, line2.b.y))
				&& (Math.max(line2.a.y, line2.b.y) >= Math.min(line1.a.y, line1.b.y))) {
			if ((multiply(line2.a, line1.b, line1.a) * multiply(line1.b, line2.b, line1.a) >= 0)
					&& (multiply(line1.a, line2.b, line2.a)
							* multiply(line2.b, line1.b, line2.a) >= 0)) {
				return true;
			}
		}
		return false;
	}

	private int dp2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	//得到触屏最小处理距离
	private void setMinLengthForMove() {
		MIN_LENGTH_FOR_MOVE = dp2px(MIN_DP_FOR_MOVE);
	}
}
