/*
 * Shows a call-time confirmation as a DialogFragment: newInstance puts the message in the fragment
 * arguments and the listener in a plain field, and onCreateDialog builds an AlertDialog whose OK
 * button calls the listener while Cancel only closes it.
 */
package com.teldalia.kt.loc.video.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 通话中的确认对话框：确定时回调 Listener.onConfirm()，取消只关闭对话框。
 */
public class ConfirmDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * Not kept in the arguments, so a fragment the system recreates from saved state has no
     * listener, and OK then only closes the dialog; hence the null check.
     */
    private Listener listener;

    public interface Listener {
        void onConfirm();
    }

    public static ConfirmDialog newInstance(String message, Listener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
