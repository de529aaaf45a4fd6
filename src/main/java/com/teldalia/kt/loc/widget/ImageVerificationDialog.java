/*
 * Dialog for entering an image captcha code. setup builds the layout, shows the given bitmap and
 * wires the buttons. The VerificationListener receives either the typed code or a request for a
 * new image, and the caller sends that new image back through setCodeImage. setup must run before
 * setCodeImage, and the listener must be set before any button is tapped.
 */
package com.teldalia.kt.loc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class ImageVerificationDialog extends Dialog {

    private VerificationListener mvlistener;
    private TextView okButton;
    private TextView cancelButton;
    private EditText codeInput;
    private ImageView codeImage;
    private ImageView refreshButton;

    private Context context;

    public void setVerificationListener(VerificationListener mvlistener) {
        this.mvlistener = mvlistener;
    }

    public ImageVerificationDialog(Context context) {
        super(context, R.style.InputDialog);
        this.context = context;
    }

    /**
     * Returns this so creation, setup and show can be chained; errorStr is the toast text shown
     * for an empty entry.
     */
    public ImageVerificationDialog setup(String title, final String errorStr, final Bitmap authBitmap) {
        this.setContentView(R.layout.layout_imageverification);
        Utils.setParams(this.getWindow().getAttributes(), this.context, 0.9d);

        TextView titleView = (TextView)findViewById(R.id.imag_code_dialog_title);
        titleView.setText(title);
        okButton = (TextView)findViewById(R.id.imag_code_dialog_ok);
        cancelButton = (TextView)findViewById(R.id.imag_code_dialog_cancel);
        codeInput = (EditText)findViewById(R.id.edit_imag_code);
        codeImage = (ImageView)findViewById(R.id.image_imag_code);
        codeImage.setImageBitmap(authBitmap);
        refreshButton = (ImageView)findViewById(R.id.refresh_imag_code);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageVerificationDialog.this.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed before the check and before it is passed on. "  ab12 " sends
                // "ab12", while input of only spaces shows the error toast and keeps the dialog
                // open.
                if (codeInput.getText().toString().trim().length() > 0) {
                    // The dialog stays open after a code is sent; closing it is left to the
                    // listener or the cancel button.
                    mvlistener.refreshVerificationUI(codeInput.getText().toString().trim());
                } else {
                    Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping either the refresh icon or the image itself asks the listener for a new code
        // image.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerificationCode();
            }
        });

        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerificationCode();
            }
        });
        // Back is still handled in onKeyDown, which dismisses.
        this.setCancelable(false);
        return this;
    }

    /**
     * 获取新的验证码
     */
    private void requestVerificationCode() {
        // There is no null check, so calling this before setVerificationListener throws a
        // NullPointerException.
        mvlistener.getImageVerificationCode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ImageVerificationDialog.this.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击刷新验证码回调接口
     */
    public interface VerificationListener {
        void refreshVerificationUI(String authCode);
        void getImageVerificationCode();
    }

    /**
     * 设置获取到的新验证码图片
     *
     * @param bitmap
     */
    public void setCodeImage(Bitmap bitmap) {
        // codeImage is assigned only in setup, so setup must have run before this is called.
        this.codeImage.setImageBitmap(bitmap);
    }

}
