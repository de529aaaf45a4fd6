/*
 * Non-cancelable dialog with three add-device buttons, and the dialog is the click listener for
 * all of them. Only the btn_add_ufo button does more than close: it launches a scanning activity
 * by class name. Every click ends by dismissing the dialog, and so does the back key.
 */
package com.teldalia.kt.loc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class AddDeviceDialog extends Dialog implements View.OnClickListener {
    private Activity activity = null;

    public AddDeviceDialog(Activity activity) {
        super(activity, R.style.CustomProgressDialog);
        this.activity = activity;
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_add_device);
        // Hands the window attributes and the factors 0.4 and 0.8 to Utils.setParams before the
        // buttons are wired.
        Utils.setParams(this.getWindow().getAttributes(), this.activity, 0.4d, 0.8d);

        findViewById(R.id.btn_add_wearer).setOnClickListener(this);
        findViewById(R.id.btn_add_ufo).setOnClickListener(this);
        findViewById(R.id.btn_add_phone).setOnClickListener(this);
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onClick(View v) {
        int id = v.getId();
        // Wearer and phone buttons fall through to the dismiss below with no other action.
        if (id == R.id.btn_add_wearer || id == R.id.btn_add_phone) {
            // 这两项只关闭对话框
        } else if (id == R.id.btn_add_ufo) {
            Intent intent = new Intent();
            // setClassName with a Context takes that context's package, so the named activity must
            // be declared in this app.
            intent.setClassName(this.activity, "com.teldalia.sm.activity.SMScanCodeActivity");
            activity.startActivity(intent);
        }

        this.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is not cancelable, so back is handled here: it dismisses and returns false,
        // which leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AddDeviceDialog.this.dismiss();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
