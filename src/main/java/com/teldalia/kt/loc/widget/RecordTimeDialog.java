/*
 * Offers three record-time buttons, reports the tapped one to the listener as an index, then
 * closes. The back key dismisses without reporting anything, because the dialog itself is not
 * cancelable.
 */
package com.teldalia.kt.loc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class RecordTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * This type resolves to the nested OnClickListener declared below, not View.OnClickListener,
     * which is why it is called with an int index.
     */
    private OnClickListener listener;

    private Activity activity;

    public RecordTimeDialog(Activity context, OnClickListener listener) {
        super(context, R.style.CustomProgressDialog);
        activity = context;
        setCancelable(false);
        setContentView(R.layout.dialog_record_time);
        Utils.setParams(getWindow().getAttributes(), context, 0.4, 0.8);
        this.listener = listener;

        findViewById(R.id.record_10s).setOnClickListener(this);
        findViewById(R.id.record_20s).setOnClickListener(this);
        findViewById(R.id.record_40s).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id__ = v.getId();
        // record_10s, record_20s and record_40s map to 0, 1 and 2 in that order. The listener is
        // called without a null check.
        if (id__ == R.id.record_10s) {
            listener.onClick(0);
        } else if (id__ == R.id.record_20s) {
            listener.onClick(1);
        } else if (id__ == R.id.record_40s) {
            listener.onClick(2);
        }

        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result__ = false;
        // Back dismisses and skips the listener; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result__ = false;
            dismiss();
        } else {
            result__ = super.onKeyDown(keyCode, event);
        }
        return result__;
    }

    public interface OnClickListener {
        void onClick(int index);
    }
}
