/*
 * Shows a row of star images for a score. setScore and setScore2 each rebuild the children from
 * two drawables and store a cell size in width and height. onLayout then uses that size to place
 * the children side by side from the left edge, so a setter must run before layout or every cell
 * is zero-sized.
 */
package com.teldalia.kt.res.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldalia.kt.loc.R;

public class StarView extends ViewGroup {
	int width = 0;
	int height = 0;

	Drawable bgFill;
	Drawable bgNotFill;

	@SuppressLint("NewApi")
	public StarView(Context context) {
		super(context);
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public void setScore(int num) {
		removeAllViews();
		// The cell is the filled star's intrinsic size times 1.5, truncated, so a 20 px wide
		// drawable gives 30.
		width = (int) (getResources().getDrawable(R.drawable.start_of_scrore_fill).getIntrinsicWidth() * 1.5);
		height = (int) (getResources().getDrawable(R.drawable.start_of_scrore_fill).getIntrinsicHeight() * 1.5);

		bgFill = getResources().getDrawable(R.drawable.start_of_scrore_fill);
		bgNotFill = getResources().getDrawable(R.drawable.start_of_scrore_not_fill);

		// There are always seven stars and the first num are filled. num 3 fills stars 0 to 2, num
		// 0 or less fills none, and 7 or more fills all.
		for (int i = 0; i < 7; i++) {
			ImageView image = new ImageView(getContext());
			if (i < num) {
				// setBackground exists only from API 16, so older devices take the
				// setBackgroundDrawable branch.
				if (android.os.Build.VERSION.SDK_INT >= 16)
					image.setBackground(bgFill);
				else
					image.setBackgroundDrawable(bgFill);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 16)
					image.setBackground(bgNotFill);
				else
					image.setBackgroundDrawable(bgNotFill);
			}
			addView(image);
		}
	}

	@SuppressLint("NewApi")
	public void setScore2(int num[]) {
		removeAllViews();
		width = (int) (getResources().getDrawable(R.drawable.start_of_scrore_fill).getIntrinsicWidth() * 1.3);
		height = (int) (getResources().getDrawable(R.drawable.start_of_scrore_fill).getIntrinsicHeight() * 1.3);

		bgFill = getResources().getDrawable(R.drawable.start_of_scrore_fill);
		bgNotFill = getResources().getDrawable(R.drawable.start_of_scrore_not_fill);

		// One star per array entry, scaled by 1.3, and only an entry equal to 1 is drawn filled.
		for (int i = 0; i < num.length; i++) {
			ImageView image = new ImageView(getContext());
			image.setLayoutParams(new LayoutParams(width, height));
			if (num[i] == 1) {
				if (android.os.Build.VERSION.SDK_INT >= 16)
					image.setBackground(bgFill);
				else
					image.setBackgroundDrawable(bgFill);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 16)
					image.setBackground(bgNotFill);
				else
					image.setBackgroundDrawable(bgNotFill);
			}
			addView(image);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child i spans x from width*i to width*(i+1) and y from 0 to height, so only children 0
		// to 6 are given a position.
		for (int i = 0; i < 7; i++) {
			if (getChildAt(i) != null)
				getChildAt(i).layout(width * i, 0, width * (i + 1), height);
		}
	}
}
