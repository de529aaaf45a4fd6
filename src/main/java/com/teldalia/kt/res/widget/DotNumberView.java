/*
 * Shows a row of dot images, one per item, where the dot at the current index is marked by its
 * View selected flag. setDotImage rebuilds the inner row only when the dot count changes; for the
 * same count it only moves the selected flag. The image and margin setters affect only dots
 * created by the next rebuild.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldalia.kt.loc.R;

/** 
* @ClassName: DotNumberView
* @Description: 点数量视图
*/
public class DotNumberView extends LinearLayout {
	/**
	 * Starts at 0, so the first call with a nonzero sum always builds the row; a first call with
	 * sum 0 builds nothing.
	 */
	private int dotSum = 0;//点总个数
	/**
	 * Holds one ImageView per dot; the constructors create it without attaching it, and only a
	 * rebuild in setDotImage adds a row to this view.
	 */
	private LinearLayout mDotsLayout;
	private Context mCtx;
	private int mDefaultImageResource = R.drawable.indicator_dot;
	private int mImageResource = mDefaultImageResource;
	private int mMargin = 8;
	
	public DotNumberView(Context context) {
		super(context);
		mDotsLayout = new LinearLayout(context);
		mCtx = mDotsLayout.getContext();
	}
	public DotNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotsLayout = new LinearLayout(context);
		mCtx = mDotsLayout.getContext();
	}
	
	/**
	 * Stored only; dots already shown keep their image until the count changes and the row is
	 * rebuilt.
	 */
	public void setSelectedImageDrawable(int redId) {
		this.mImageResource = redId;
	}

	/**
	 * Pixel value set on both sides of every dot, so neighbours sit twice this far apart, e.g. 16
	 * px with the default 8.
	 */
	public void setMargin(int margin) {
		this.mMargin = margin;
	}
	/** 
	* @Title: setDotImage 
	* @Description: 设置点图片，以及点总数
	* @param currentIndex 当前位置
	* @param sum          点的总个数
	*/
	public void setDotImage(int currentIndex , int sum) {
		// For example, going from 3 to 5 dots drops the old row and builds 5 new dots, while 5 to
		// 5 only flips the selection.
		if(dotSum != sum || mDotsLayout == null) {
			//如果点的总个数不等则重写绘制
			removeAllViews();
			mDotsLayout = new LinearLayout(mCtx);
			mDotsLayout.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.CENTER ;
            mDotsLayout.setLayoutParams(layoutParam);
			for (int i = 0; i < sum; i++) 
			{
				// A currentIndex outside 0..sum-1 leaves every dot unselected.
				if(i == currentIndex)
				{
					addNavigationItem(true);
				}
				else
				{
					addNavigationItem(false);
				}
			}
			
			dotSum = sum;
			addView(mDotsLayout);
		} else {
			//如果相等则设置相关的总体图标参数
			for (int i = 0; i < sum; i++) 
			{
				if(i == currentIndex)
				{
					setDotSelected(i);
				}
				else
				{
					setDotUnSelect(i);
				}
			}
		}
	}
	
	private void addNavigationItem(boolean isSelect) {

		ImageView imgDots = new ImageView(mCtx);
		LinearLayout.LayoutParams lParamsDots = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParamsDots.setMargins(mMargin, 0, mMargin, 0);
		imgDots.setLayoutParams(lParamsDots);
		// If loading the configured resource throws, the dot falls back to the default indicator
		// drawable.
		try {
			imgDots.setImageDrawable(mCtx.getResources().getDrawable(mImageResource));
		} catch (Exception e) {
			imgDots.setImageResource(mDefaultImageResource);
		}
		// The selected flag is the only difference between the current dot and the others.
		if (isSelect)
			imgDots.setSelected(true);
		mDotsLayout.addView(imgDots);
	}
	
	private void setDotUnSelect(int index) {
		// getChildAt gives null for an index past the last child, so an out-of-range index is
		// ignored.
		if(mDotsLayout != null && mDotsLayout.getChildAt(index) != null) {
			mDotsLayout.getChildAt(index).setSelected(false);
		}
	}
	
	private void setDotSelected(int index) {
		if(mDotsLayout != null && mDotsLayout.getChildAt(index) != null) {
			mDotsLayout.getChildAt(index).setSelected(true);
		}
	}
}
