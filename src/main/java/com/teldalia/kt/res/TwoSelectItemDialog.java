/*
 * Shows a non-cancelable dialog with two text options, each of which closes the dialog and then
 * runs a listener supplied by the caller. Callers construct it, call createDialog with both labels
 * and listeners, and then show it.
 */
package com.teldalia.kt.res;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class TwoSelectItemDialog extends Dialog {
    private Activity context;

    public TwoSelectItemDialog(Activity context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        // Touches outside the dialog and the default cancel path are blocked, so only the two
        // options or the back-key override below close it.
        setCancelable(false);
        setContentView(R.layout.dialog_select_image);
        Utils.setParams(this.getWindow().getAttributes(), context, 0.4,
                0.8D);
    }

    /**
     * The layout is already set in the constructor, so both views can be found here. Calling this
     * again replaces the labels and click handlers.
     */
    public void createDialog(String msg1, String msg2, final View.OnClickListener listener1, final
    View.OnClickListener listener2) {
        TextView sidAlbum = (TextView) this.findViewById(R.id.sid_location);
        TextView sidCamera = (TextView) this.findViewById(R.id.sid_carmea);
        sidAlbum.setText(msg1);
        sidCamera.setText(msg2);
        sidAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. A null listener only closes
                // the dialog.
                TwoSelectItemDialog.this.dismiss();
                if (listener1 != null) {
                    listener1.onClick(v);
                }
            }
        });
        sidCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoSelectItemDialog.this.dismiss();
                if (listener2 != null) {
                    listener2.onClick(v);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back still closes the dialog despite setCancelable(false), but neither listener is
        // called.
        this.dismiss();
        return false;
    }
}
