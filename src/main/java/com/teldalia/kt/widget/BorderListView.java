/*
 * ListView that draws a black rounded-corner border around its bounds.
 */
package com.teldalia.kt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

public class BorderListView extends ListView {

    public BorderListView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public BorderListView(Context context) {

        super(context);

    }

    /**
     * 绘图
     */
    @Override

    protected void onDraw(Canvas canvas) {

        float width = this.getWidth();

        float height = this.getHeight();

        Paint paint = new Paint();

        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);

        paint.setAntiAlias(true);

        paint.setStrokeWidth(10);

        // The rectangle is inset by 5, half the 10-pixel stroke, because a stroke is centered on
        // its path. For a 200-wide view, the lines span x 0 to 10 and 190 to 200, so they stay
        // inside the view.
        float left = 0 + 5;

        float top = 0 + 5;

        float right = width - 5;

        float bottom = height - 5;



        RectF rectf = new RectF(left, top, right, bottom);

        //创建圆角矩形
        canvas.drawRoundRect(rectf, 20, 20, paint);

        // The border is drawn first, so whatever super.onDraw paints lies over it.
        super.onDraw(canvas);

    }

}
