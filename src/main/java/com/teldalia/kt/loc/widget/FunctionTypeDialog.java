/*
 * Non-cancelable two-option dialog that reports save as 1 and delete as 0 to the listener passed
 * to its constructor, then dismisses. The back key only dismisses and never calls the listener.
 */
package com.teldalia.kt.loc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class FunctionTypeDialog extends Dialog implements View.OnClickListener {
    private Activity activity = null;
    private FunctionTypeDialog.OnClickListener listener;

    public FunctionTypeDialog(Activity activity, FunctionTypeDialog.OnClickListener typeListener) {
        super(activity, R.style.CustomProgressDialog);
        this.activity = activity;
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_function_type);
        Utils.setParams(this.getWindow().getAttributes(), this.activity, 0.4d, 0.8d);

        // The listener is called without a null check, so it must be non-null before any option is
        // tapped.
        this.listener = typeListener;
        findViewById(R.id.func_dele_tv).setOnClickListener(this);
        findViewById(R.id.func_save_tv).setOnClickListener(this);

    }

    @Override
    @SuppressLint("SdCardPath")
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.func_save_tv) {
            listener.onClick(1);
        } else if (id == R.id.func_dele_tv) {
            listener.onClick(0);
        }

        // Reached for every click, so the dialog closes after the listener returns.
        this.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FunctionTypeDialog.this.dismiss();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives 1 for save or 0 for delete.
     */
    public interface OnClickListener {
        void onClick(int type);
    }
}
