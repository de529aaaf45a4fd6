/*
 * Non-cancelable dialog for choosing a navigation mode. Drive reports 1 and walk reports 0 to the
 * listener from the constructor, and the dialog then dismisses. The back key dismisses without
 * calling the listener.
 */
package com.teldalia.kt.loc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class NaviTypeDialog extends Dialog implements View.OnClickListener {
    private Activity activity = null;
    private NaviTypeDialog.OnClickListener listener;

    public NaviTypeDialog(Activity activity, NaviTypeDialog.OnClickListener typeListener) {
        super(activity, R.style.CustomProgressDialog);
        this.activity = activity;
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_navi_type);
        Utils.setParams(this.getWindow().getAttributes(), this.activity, 0.4d, 0.8d);
        // The listener is used without a null check in onClick, so it must be non-null.
        this.listener = typeListener;
        findViewById(R.id.navi_drive_tv).setOnClickListener(this);
        findViewById(R.id.navi_walk_tv).setOnClickListener(this);
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_drive_tv) {
            listener.onClick(1);
        } else if (id == R.id.navi_walk_tv) {
            listener.onClick(0);
        }
        // Runs after the listener for both options.
        this.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NaviTypeDialog.this.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives 1 for drive or 0 for walk.
     */
    public interface OnClickListener {
        void onClick(int type);
    }
}
