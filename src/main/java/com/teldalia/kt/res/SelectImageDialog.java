/*
 * Shows a two-choice dialog that starts either the system gallery picker or the camera for the
 * owning Activity, then closes. Results return to that Activity's onActivityResult under the
 * request codes declared here. For the camera, the photo is asked to be written to tempFile. Both
 * constructors create the Utils.IMAGE_TEMP directory if it is missing before choosing that file.
 */
package com.teldalia.kt.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

import java.io.File;

public class SelectImageDialog extends Dialog implements View.OnClickListener {

    public final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    public final static int PHOTO_REQUEST_CUT = 3;// 裁剪

    /**
     * Camera output target: IMG.jpg inside Utils.IMAGE_TEMP, or the file given to the second
     * constructor, used as given even when it lies elsewhere.
     */
    File tempFile;
    private Activity context;

    public SelectImageDialog(Activity context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        File file = new File(Utils.IMAGE_TEMP);
        if (!file.exists()) {
            file.mkdirs();
        }
        tempFile = new File(Utils.IMAGE_TEMP,"IMG.jpg");
        this.setCancelable(false);
        setContentView(R.layout.dialog_select_image);
        Utils.setParams(getWindow().getAttributes(), context, 0.4, 0.8);
        findViewById(R.id.sid_location).setOnClickListener(this);
        findViewById(R.id.sid_carmea).setOnClickListener(this);
    }

    public SelectImageDialog(Activity context,File file) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        File dir = new File(Utils.IMAGE_TEMP);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        tempFile = file;
        this.setCancelable(false);
        setContentView(R.layout.dialog_select_image);
        Utils.setParams(getWindow().getAttributes(), context, 0.4, 0.8);
        findViewById(R.id.sid_location).setOnClickListener(this);
        findViewById(R.id.sid_carmea).setOnClickListener(this);
    }

    @SuppressLint("SdCardPath")
    @Override
    public void onClick(View v) {
        int id = v.getId();


        // Any exception from building or launching an intent is caught and ignored, and dismiss
        // still runs, so a missing gallery or camera app simply closes the dialog.
        try {
            if (id == R.id.sid_location) { // 相册
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (intent != null) {
                    context.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            } else if (id == R.id.sid_carmea) {// 摄像头
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // EXTRA_OUTPUT asks the camera app to save the full image to tempFile instead of
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                context.startActivityForResult(intent,
                        PHOTO_REQUEST_TAKEPHOTO);
            }
        } catch (Exception e) {
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the dialog even though it is not cancelable, and returning false skips
        // Dialog's own Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
