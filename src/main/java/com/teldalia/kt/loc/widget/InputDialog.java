/*
 * Non-cancelable dialog with a single input field. setup fills in the title, message and prefilled
 * text, applies the input type and wires OK and cancel. OK passes the field's text, untrimmed, to
 * the PriorityListener and then closes; cancel only closes.
 */
package com.teldalia.kt.loc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class InputDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private EditText inputView;

    /**
     * Null until setup has run.
     */
    public EditText getInputView() {
        return inputView;
    }

    private Context context;

    public InputDialog(Context context) {
        super(context, R.style.InputDialog);
        this.context = context;
    }

    /**
     * inputType takes EditText input type flags; a null okMessage or cancelMessage keeps the
     * button's text from the layout.
     */
    public InputDialog setup(String title, String message, String inputMessage, String okMessage, String cancelMessage, final PriorityListener listener, int inputType) {
        this.setContentView(R.layout.dialog_input);
        Utils.setParams(this.getWindow().getAttributes(), this.context, 0.8d);

        titleView = (TextView) findViewById(R.id.dcon_title);
        titleView.setText(title);
        messageView = (TextView) findViewById(R.id.dcon_message);
        messageView.setText(message);
        inputView = (EditText) findViewById(R.id.target_input_view);
        inputView.setText(inputMessage);
        inputView.setInputType(inputType);
        // Puts the cursor after the prefilled text, for example at 5 for "hello".
        inputView.setSelection(inputView.length());
        // tv_step is made visible in every dialog built here.
        findViewById(R.id.tv_step).setVisibility(View.VISIBLE);

        TextView okButton = (TextView) findViewById(R.id.btn_ok);
        if (okMessage != null ){
            okButton.setText(okMessage);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be non-null; it is called first, and the dialog is dismissed
                // after it returns.
                listener.refreshPriorityUI(inputView.getText().toString());
                InputDialog.this.dismiss();
            }
        });

        TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
        if (cancelMessage != null ){
            cancelButton.setText(cancelMessage);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog.this.dismiss();

            }
        });
        this.setCancelable(false);
        return this;
    }

    /**
     * 输入内容回调接口
     */
    public interface PriorityListener {
        void refreshPriorityUI(String str);
    }


}
