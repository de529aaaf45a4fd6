/*
 * Small focusable popup offering three camera-locate choices: silent, ring and explain. Each
 * choice first dismisses the popup and then calls the matching method of the onClickofCameraLoc
 * callback passed to the constructor. The call is skipped when that callback is null. toggle shows
 * the popup against an anchor view, or hides it if it is already showing.
 */
package com.teldalia.kt.loc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

@SuppressLint("InflateParams")
public class CameraLocTypePopWindow extends PopupWindow {

    private Activity activity;

    public CameraLocTypePopWindow(Activity activity, final onClickofCameraLoc onclick) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_selected_camera_loc_type, null);
        TextView camera_loc_silent = (TextView) view.findViewById(R.id.camera_loc_silent);
        TextView camera_loc_ring = (TextView) view.findViewById(R.id.camera_loc_ring);
        TextView camera_loc_explain = (TextView) view.findViewById(R.id.camera_loc_explain);
        setContentView(view);
        // Size is fixed at 80 by 150 dp, converted to pixels for this activity's density.
        this.setWidth(Utils.dip2px(activity, 80));
        this.setHeight(Utils.dip2px(activity, 150));
        this.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the popup close it. The transparent
        // background drawable set below is what older platform versions need for that to work.
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        camera_loc_silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CameraLocTypePopWindow.this.dismiss();
                // The callback is optional; when it is null, a tap just closes the popup.
                if (onclick != null) {
                    onclick.toSilent();
                }
            }
        });

        camera_loc_ring.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraLocTypePopWindow.this.dismiss();
                if (onclick != null) {
                    onclick.toRing();
                }
            }
        });

        camera_loc_explain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraLocTypePopWindow.this.dismiss();
                if (onclick != null) {
                    onclick.toExplain();
                }
            }
        });
    }

    public void toggle(View view) {
        if (!this.isShowing()) {
            // showAsDropDown places the popup's top at the anchor's bottom. Offsets of -12 dp and
            // -200 dp move it left and up, so the 150 dp tall popup ends about 50 dp above the
            // anchor's bottom edge.
            this.showAsDropDown(view, -Utils.dip2px(activity, 12), -Utils.dip2px(activity, 200));
        } else {
            this.dismiss();
        }
    }

    /**
     * Receives the chosen option; each method is called after the popup has already been
     * dismissed.
     */
    public interface onClickofCameraLoc {
        void toSilent();

        void toRing();

        void toExplain();
    }
}
