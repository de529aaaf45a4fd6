/*
 * Builds a waiting Dialog whose picture turns without end around its own centre, with an optional
 * message set after createDialog has loaded the layout.
 */
package com.teldalia.kt.res;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.loc.R;

/**
 * Waiting dialog: a turning picture with a line of text under it.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    /**
     * @param drawableId 转动的图片
     */
    public CustomProgressDialog createDialog(int drawableId) {
        setContentView(R.layout.dialog_progress);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        ImageView image = (ImageView) findViewById(R.id.progress_image);
        image.setImageResource(drawableId);
        // 旋转动画，一秒一圈
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is half the image's own width and height, so it turns about its centre rather
        // than its top-left corner.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even, so each turn runs into the next without
        // slowing at the joins.
        rotate.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotate);
        return this;
    }

    /**
     * An empty message hides the text line. Call createDialog first.
     */
    public CustomProgressDialog setMessage(String message) {
        TextView text = (TextView) findViewById(R.id.progress_message);
        text.setText(message);
        // Visibility is set on every call, so a later non-empty message shows the line again.
        text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }
}
