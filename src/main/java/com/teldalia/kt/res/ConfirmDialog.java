/*
 * Builds a styled confirmation Dialog in one of three forms: each create method calls setup to
 * load the layout, fill the title, message and button texts and hide the check box, then wires the
 * buttons and returns the dialog for show(). Calling a create method again loads a fresh layout
 * and drops the earlier listeners. Closing with the back key, while the dialog is cancelable,
 * calls no listener method.
 */
package com.teldalia.kt.res;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

/**
 * Message dialog with a title and one or two buttons. A button closes the dialog before the
 * listener hears of it, so the listener may open the next dialog.
 */
public class ConfirmDialog extends Dialog {

    private Context mContext;

    /**
     * The context is kept so setup can read the default button strings.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
    }

    /**
     * 确定、取消两个按钮
     */
    public ConfirmDialog createDialog(String msg, String title, OnBttonClick listener) {
        return createDialog(msg, title, null, null, listener);
    }

    /**
     * 取消按钮使用给定文字
     */
    public ConfirmDialog createDialog(String msg, String title, String cancelText, OnBttonClick listener) {
        // The OK text is passed as null, so the OK button keeps its usual text.
        return createDialog(msg, title, null, cancelText, listener);
    }

    /**
     * A null button text falls back to the usual OK or Cancel text.
     */
    public ConfirmDialog createDialog(String msg, String title, String okText, String cancelText, final OnBttonClick listener) {
        setup(msg, title, okText, cancelText);
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickOK();
                }
            }
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickcan();
                }
            }
        });
        return this;
    }

    /**
     * 只有确定按钮
     */
    public ConfirmDialog createOkDialog(String msg, String title, final OnBttonClick listener) {
        setup(msg, title, null, null);
        // The cancel button is hidden, so OK is the only button that reaches the listener.
        findViewById(R.id.confirm_cancel).setVisibility(View.GONE);
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickOK();
                }
            }
        });
        return this;
    }

    /**
     * Two buttons plus a check box; each change of the box is reported at once.
     */
    public ConfirmDialog createCheckDialog(String msg, String title, String okText, String cancelText, final OnCheckBttonClick listener) {
        setup(msg, title, okText, cancelText);
        CheckBox check = (CheckBox) findViewById(R.id.confirm_check);
        check.setVisibility(View.VISIBLE);
        // Changing the box neither closes the dialog nor is passed to clickOK or clickcan, so the
        // listener has to keep the last value from clickCheck.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.clickCheck(isChecked);
                }
            }
        });
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickOK();
                }
            }
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.clickcan();
                }
            }
        });
        return this;
    }

    /**
     * Empty strings count like null here: TextUtils.isEmpty sends both the title and the button
     * texts to their fallbacks.
     */
    private void setup(String msg, String title, String okText, String cancelText) {
        setContentView(R.layout.dialog_confirm);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.85);
        TextView titleView = (TextView) findViewById(R.id.confirm_title);
        // An empty or null title hides the title line instead of leaving a blank gap.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.confirm_message)).setText(msg);
        ((TextView) findViewById(R.id.confirm_ok)).setText(TextUtils.isEmpty(okText) ? mContext.getString(R.string.btn_ok) : okText);
        ((TextView) findViewById(R.id.confirm_cancel)).setText(TextUtils.isEmpty(cancelText) ? mContext.getString(R.string.btn_cancel) : cancelText);
        // Hidden in every form; only createCheckDialog shows it again, after setup.
        findViewById(R.id.confirm_check).setVisibility(View.GONE);
    }

    /**
     * clickcan is the cancel button; both methods are called only after the dialog is dismissed.
     */
    public interface OnBttonClick {
        void clickOK();

        void clickcan();
    }

    /**
     * The check box form adds clickCheck, called on every change of the box while the dialog stays
     * open.
     */
    public interface OnCheckBttonClick {
        void clickOK();

        void clickcan();

        void clickCheck(boolean check);
    }
}
