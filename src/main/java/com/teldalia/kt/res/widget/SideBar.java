/*
 * Slides a side panel in and out by scrolling the whole group horizontally: child 0 is the panel
 * and child 1 is an ImageView handle laid out right after it. Scroll x equal to the panel width
 * hides the panel off the left edge; scroll x 0 shows it. Touches on the handle are intercepted,
 * and a drag moves the scroll directly. Release, a tap or crossing a threshold hands over to
 * snapToState, which runs a Scroller animation that computeScroll advances frame by frame. mState
 * changes at the end of that animation, or at once if already at the target, and the handle image
 * is swapped back when hiding ends.
 */
package com.teldalia.kt.res.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.teldalia.kt.loc.R;

/**
 * 侧边栏
 */
public class SideBar extends ViewGroup{

    /** 侧边栏显示状态 */
    private int mState = STATE_HIDE;
    
    /** 可拖动 */
    private boolean mEnable;
    
    /** 用于计算拖动的速度 */
    private VelocityTracker mVelocityTracker;
    
    /** 拖动的状态 */
    private boolean mIsDrag = false;
    
    /** 触摸点是否在handler上 */
    private boolean mIsTouchHandler = false;
    
    /** 用于滚动的类 */
    private Scroller mScroller;

    /** 按下时的x坐标 */
    private float mTouchDownX;
    
    /** 按下时的y坐标 */
    private float mTouchDownY;
    
    /** 最终的scrollX */
    private int mFinalScrollX;
    
    /** 刚按下时的scrollX */
    private int mFirstScrollX;
    
    /** 侧边栏宽度 */
    private int mBarWidth = 0;
    
    /** 侧边栏Handler上部高度 */
    private int mHandlerTop = 0;
    
    /** 侧边栏Handler下部高度 */
    private int mHandlerBottom = 0;
    
    /** 侧边栏展开状态 */
    public static final int STATE_SHOW = 1;
    
    /** 侧边栏隐藏状态 */
    public static final int STATE_HIDE = 0;
    
    /** 拖动的最小距离 */
    private final int MIN_DP_FOR_MOVE = 10;
    
    /**
     * Shared static, overwritten by each instance's init with 10 dp in pixels; a handle touch
     * counts as a drag only once its distance exceeds it.
     */
    public static int MIN_LENGTH_FOR_MOVE;
    
    /** 滚动动画 */
    private static final int SNAP_ANIMATION_DURATION = 350;
    
    /**
     * True while the handle shows the left_in image; set when a drag or tap starts opening, and
     * cleared in computeScroll once the panel is hidden again.
     */
    private boolean isOut;
    
    /** 快速滑动的最小速度 */
    private static final int MIN_FLING_VELOCITY = 250;
    
    Resources mResources;
    
    public SideBar(Context context) {
        super(context);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.mState = STATE_HIDE;
        // No children exist yet while constructing, so this is false until onMeasure recomputes
        // it.
        this.mEnable = getChildCount() > 1;
        mScroller = new Scroller(context);
        mResources = context.getResources();
        setMinLengthForMove();
    }
    
    private int dp2px(float dp) {
        final float scale = mResources.getDisplayMetrics().density;
        // Rounds to the nearest pixel; at density 2, 10 dp gives (int)(20 + 0.5) = 20 px.
        return (int) (dp * scale + 0.5f);
    }

    private void setMinLengthForMove() {
        MIN_LENGTH_FOR_MOVE = dp2px(MIN_DP_FOR_MOVE);
    }

    /**
     * Listen to the state of the drawer.
     */
    public int getState() {
        return mState;
    }

    /**
     * set the state of the drawer.
     */
    public void setState(final int state) {
        // mState only changes when an animation ends, so during a slide the old state is compared,
        // and a request for the same target restarts the snap.
        if (this.mState != state) {
            snapToState(state);
        }
    }

    /**
     * Hides the drawer with an animation if it is shown.
     */
    public void hide() {
        // Ignored with fewer than two children, or when mState is not shown.
        if (STATE_SHOW == this.mState && this.mEnable) {
            snapToState(STATE_HIDE);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit side by side from x 0, each centred vertically. The panel's width and the
        // handle's vertical span are recorded for scrolling and hit testing; a GONE child at index
        // 0 or 1 leaves its field at the previous value.
        int offset = 0;
        int height = getHeight();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int top = (height - h) / 2;
                child.layout(offset, top, offset + w, top + h);
                offset += w;
                if(i==0) {
                    //侧边栏
                    mBarWidth = w;
                }else if(i==1) {
                    //Handler
                    mHandlerTop = top;
                    mHandlerBottom = top + h;
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthSpecMeasure, int heightSpecMeasure) {
        super.onMeasure(widthSpecMeasure, heightSpecMeasure);
        mEnable = getChildCount() > 1;
        int width = MeasureSpec.getSize(widthSpecMeasure);
        int height = MeasureSpec.getSize(heightSpecMeasure);
        int count = getChildCount();
        int childWSpec;
        int childHSpec;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            childWSpec = 0;
            // A positive size means a fixed size; a size of 0 leaves spec 0, which is UNSPECIFIED
            // with size 0.
            if (lp.width > 0) { //固定宽度，固定值xx
                childWSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.MATCH_PARENT) { //固定宽度，值为全屏
                childWSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.WRAP_CONTENT) { //尺寸自适应
                childWSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }

            childHSpec = 0;
            if (lp.height > 0) { //固定高度，固定值xx
                childHSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.MATCH_PARENT) { //固定高度，值为全屏
                childHSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) { //尺寸自适应
                childHSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
            
            child.measure(childWSpec, childHSpec);
        }

        /** 根据初始状态设置当前位移 */
        int dx = (this.mState == STATE_SHOW) ? 0 : getChildAt(0).getMeasuredWidth();
        
        scrollTo(dx, 0);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        
        if(!mEnable) {
            return false;
        }
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The handle's on-screen rectangle depends on the state, because scrolling shifts
                // it; see getChildRect.
                Rect handlerRect = getChildRect(1);//Handler
                // Touches are ignored while a snap animation is still running.
                if(mScroller.isFinished()) {
                    if(handlerRect.contains((int)x, (int)y)) {
                        mIsTouchHandler = true;
                        // Intercepting the down sends it and the rest of the gesture to
                        // onTouchEvent.
                        return true;
                    }
                    
                    // A down to the right of the shown panel hides it but is not intercepted, so
                    // the children still get the touch.
                    if (x > mBarWidth && mState == STATE_SHOW) {
                        snapToState(STATE_HIDE);
                    }
                }
                break;
    
            default:
                break;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("Recycle") 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        float dx = 0.0f;
        
        // One tracker is kept for the view's lifetime and fed every event this method sees.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // mIsTouchHandler was set in onInterceptTouchEvent for this same down; returning
                // true keeps the gesture here.
                if(mIsTouchHandler) {
                    //记录按下时的坐标
                    mTouchDownX = x;
                    mTouchDownY = y;
                    //按下时的scrollX
                    mFirstScrollX = getScrollX();
                    return true;
                }
                break;
    
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the down point, not from the last move, so scroll() applies
                // the total drag to the scroll x captured at down.
                dx = x - mTouchDownX;
                
                if (mIsTouchHandler) {
                    if (Math.abs(dx) > MIN_LENGTH_FOR_MOVE) {
                        mIsDrag = true;
                    }
                }

                if (mIsDrag) {
                    // Dragging right (positive dx) lowers scroll x and pulls the panel out.
                    scroll(-(int) dx);
                    if(!isOut) {
                        isOut = true;
                        ImageView iv = (ImageView)getChildAt(1);
                        iv.setImageResource(R.drawable.left_in);
                    }
                    
                    int currentScrollX = getScrollX();
                    //自动滑动功能
                    if(currentScrollX < mBarWidth*2/3 && mState == STATE_HIDE) {
                        snapToState(STATE_SHOW);
                        mIsTouchHandler = false;
                        mIsDrag = false;
                    }else if(currentScrollX > mBarWidth/3 && mState == STATE_SHOW) {
                        snapToState(STATE_HIDE);
                        mIsTouchHandler = false;
                        mIsDrag = false;
                    }
                }
                
                break;
    
            case MotionEvent.ACTION_UP:
                int currentScrollX = getScrollX();

                if (mIsDrag) {
                    int initialVelocity = 0;
                    if (mVelocityTracker != null) {
                        // Units of 1000 give pixels per second, which are compared with
                        // MIN_FLING_VELOCITY of 250.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        initialVelocity = (int) mVelocityTracker.getXVelocity();
                    }

                    // A rightward fling opens and a leftward one closes, unless the panel is
                    // already at that end; slower releases go to the nearer end.
                    if (initialVelocity > MIN_FLING_VELOCITY && currentScrollX != 0) {
                        snapToState(STATE_SHOW);
                    } else if (initialVelocity < -MIN_FLING_VELOCITY && currentScrollX != mBarWidth) {
                        snapToState(STATE_HIDE);
                    } else {
                        snapToDestination();
                    }
                }else {
                    // A tap on the handle without a drag toggles the panel, but only from a fully
                    // shown or fully hidden position.
                    if (mIsTouchHandler) {
                        if(currentScrollX == mBarWidth) {
                            //完全隐藏时点击，展开
                            if(!isOut) {
                                isOut = true;
                                ImageView iv = (ImageView)getChildAt(1);
                                iv.setImageResource(R.drawable.left_in);
                            }
                            snapToState(STATE_SHOW);
                        }else if(currentScrollX == 0){
                            //完全展开时点击，隐藏
                            snapToState(STATE_HIDE);
                        }
                    }
                }
                
                // Both flags are reset on every up, so the next gesture starts from a fresh handle
                // test.
                mIsTouchHandler = false;
                mIsDrag = false;
                break;
    
            default:
                break;
        }

        return false;
    }
    
    /** 滚动到指定位置 */
    private void scroll(int delta) { //delta == mTouchX - x  手指滑动距离
        // Clamped to the range 0 to mBarWidth; e.g. with a 300 px panel starting at 300, delta
        // -120 gives 180 and delta -400 gives 0.
        int d = mFirstScrollX + delta; //d：要移动到的scrollX
        d = Math.min(Math.max(d, 0), mBarWidth);
        scrollTo(d, getScrollY());
    }

    /**
     * Snaps to a drawer state after a touch down/up interaction
     */
    public void snapToDestination() {
        // Halfway split: with a 300 px panel, scroll x 151 or more hides and 150 or less shows.
        int nextState = getScrollX() > mBarWidth / 2 ? STATE_HIDE : STATE_SHOW;
        snapToState(nextState);
    }

    /**
     * Animates the drawer open or close.
     *
     * @param nextState The new state, {@link #STATE_SHOW} or {@link #STATE_HIDE}
     */
    public void snapToState(int nextState) {
        // Any other value is ignored without effect.
        if(nextState != STATE_SHOW && nextState != STATE_HIDE) {
            return;
        }
        
        mFinalScrollX = nextState == STATE_SHOW ? 0 : mBarWidth;
        
        int currentScrollX = getScrollX();
        // When already at the target, the state is set at once; otherwise the animation runs and
        // computeScroll sets mState at its end.
        if (currentScrollX != mFinalScrollX) {
            int dx = mFinalScrollX - currentScrollX;
            mScroller.startScroll(
                    currentScrollX, getScrollY(), dx, getScrollY(), getSnapDuration());
            // invalidate leads to a draw pass, which calls computeScroll to step the Scroller.
            invalidate();
        } else {
            mState = nextState;
        }
    }
    
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();

            if (oldX != currX || oldY != currY) {
                scrollTo(currX, currY);
            }
            // Keeps requesting frames while the Scroller is running.
            postInvalidate();
            
            //动画到达终点时立即更新状态和Handler图片
            if(mFinalScrollX == currX) {
                // A final x of 0 means shown; the other target, mBarWidth, means hidden. Aborting
                // stops the Scroller from reporting further steps.
                mState = currX == 0? STATE_SHOW: STATE_HIDE;
                mScroller.abortAnimation();
                
                //关闭时，把Handler图片换回来
                if(mState == STATE_HIDE && isOut) {
                    isOut = false;
                    ImageView iv = (ImageView)getChildAt(1);
                    iv.setImageResource(R.drawable.left_out);
                }
            }
        }
    }
    
    /** 根据View的索引获取坐标区域 */
    private Rect getChildRect(int index) {
        Rect rc = new Rect();
        View view = getChildAt(index);
        // When hidden, scroll x equals the panel width, so the handle laid out at mBarWidth
        // appears at x 0; when shown, it appears at mBarWidth. The top comes from onLayout, and
        // the size from the handle's current width and height.
        rc.left = (mState == STATE_HIDE)? 0: mBarWidth;
        rc.top = mHandlerTop;
        rc.right = rc.left + view.getWidth();
        rc.bottom = rc.top + view.getHeight();
        return rc;
    }
    
    /**
     * A fixed 350 ms, whatever the distance.
     */
    private int getSnapDuration() {
        return SNAP_ANIMATION_DURATION;
    }
}
