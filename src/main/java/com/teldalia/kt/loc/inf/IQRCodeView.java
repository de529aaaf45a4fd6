/*
 * Callbacks for a QR code screen. They update the header, the created-time text and the code image
 * as a Bitmap, and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.graphics.Bitmap;

public interface IQRCodeView {
    void notifyToBack();

    void updateRightViewText(String text);
    void updateRLEditCode();
    void updateRightImageView();
    void updateTvCreatedTime(String timeStr);
    /**
     * Receives a finished Bitmap, so any encoding happens before this call.
     */
    void updateIvQRCode(Bitmap bitmap);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
