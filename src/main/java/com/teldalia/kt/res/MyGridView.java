/*
 * Grid view that asks for the full height of all its rows rather than the height its parent
 * offers.
 */
package com.teldalia.kt.res;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限，按全部内容展开
        int widthH = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 (536870911) fits the 30 size bits of a MeasureSpec, and AT_MOST lets the
        // grid take its whole content height.
        super.onMeasure(widthMeasureSpec, widthH);
    }
}
