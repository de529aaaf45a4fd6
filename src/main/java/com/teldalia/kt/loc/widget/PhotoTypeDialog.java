/*
 * Offers two photo choices, reports the tapped one to OnChooseListener as an index, then closes.
 * The dialog is not cancelable, so the back key is handled in onKeyDown, which dismisses without
 * reporting a choice.
 */
package com.teldalia.kt.loc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class PhotoTypeDialog extends Dialog implements View.OnClickListener {

    private OnChooseListener listener;

    private Activity activity;

    public PhotoTypeDialog(Activity context, OnChooseListener listener) {
        super(context, R.style.CustomProgressDialog);
        activity = context;
        setCancelable(false);
        setContentView(R.layout.dialog_photo_type);
        Utils.setParams(getWindow().getAttributes(), context, 0.4, 0.8);
        this.listener = listener;

        findViewById(R.id.back_photo).setOnClickListener(this);
        findViewById(R.id.before_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id__ = v.getId();
        // back_photo maps to 0 and before_photo to 1. The listener is called with no null check,
        // so the constructor must receive a non-null one.
        if (id__ == R.id.back_photo) {
            listener.onChoose(0);
        } else if (id__ == R.id.before_photo) {
            listener.onChoose(1);
        }

        // Runs for either button, after the listener has been told.
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result__ = false;
        // Back closes the dialog with no listener call; other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result__ = false;
            dismiss();
        } else {
            result__ = super.onKeyDown(keyCode, event);
        }
        return result__;
    }

    public interface OnChooseListener {
        void onChoose(int index);
    }
}
