/*
 * Checks the binding QR code screen opened from the child info. decode reads the image view's
 * bitmap back into text with ZXing, or gives null while no code is drawn. shared maps that text to
 * the IMEI the backend stored for its share code. The test waits for a first code and checks its
 * prefix, IMEI and timestamp format. It then refreshes, waits for a different code for the same
 * watch, and presses share.
 */
package com.teldalia.kt.watch;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import backend.BackEnd;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.ChildMessageActivity;
import com.teldalia.kt.loc.activity.QRCodeActivity;
import com.teldalia.kt.loc.presenter.QRCodePresenter;

import org.junit.Test;

/** The watch's binding QR code, shown, refreshed and shared. */
public class QRCodeTest extends WatchTest {

    @Test
    public void showsTheBindingCodeAndRefreshesIt() throws Exception {
        String imei = newImei();
        loginWithChild("V118", imei);
        ChildMessageActivity c = childInfo(0);
        click(c, R.id.objectmsg_qrcode);
        QRCodeActivity q = startedActivity(QRCodeActivity.class);

        ImageView image = q.findViewById(R.id.iv_show_qrcode);
        // The view is polled until it holds a decodable code. The value is decoded once more after
        // the wait, because the lambda cannot keep it.
        waitFor("the QR code", () -> decode(image) != null);
        String first = decode(image);
        assertTrue(first, first.startsWith(QRCodePresenter.qr_code_format));
        assertEquals(imei, shared(first));
        // Only the end of the time text is pinned: a date, two spaces, then a time, after any
        // label.
        assertTrue(text(q, R.id.qrcode_time),
                text(q, R.id.qrcode_time).matches(".*\\d{4}-\\d{2}-\\d{2}  \\d{2}:\\d{2}:\\d{2}"));
        assertTrue("share offered", q.findViewById(com.teldalia.kt.R.id.ivTitleBtnRightButton).isEnabled());

        click(q, R.id.qrcode_update);
        // The refreshed code must differ from the first yet still resolve to the same IMEI.
        waitFor("a new code", () -> decode(image) != null && !first.equals(decode(image)));
        assertEquals(imei, shared(decode(image)));

        // sharing goes to the share service (not available here): the screen stays as it is
        click(q, com.teldalia.kt.R.id.ivTitleBtnRightButton);
        assertFalse(q.isFinishing());
    }

    /** The watch the code in the QR text binds to, as the server knows it. */
    private static String shared(String text) {
        synchronized (BackEnd.state()) {
            // The share code is whatever follows the qr_code_format prefix. The backend's
            // shareCodes map gives the IMEI it was issued for.
            return BackEnd.state().shareCodes.get(text.substring(QRCodePresenter.qr_code_format.length()));
        }
    }

    /** The text of the QR code the view shows, or null while it shows none. */
    static String decode(ImageView image) throws Exception {
        // This also covers a null drawable, since instanceof is false for null.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // RGBLuminanceSource takes one packed ARGB int per pixel, row by row. getPixels fills them
        // with a stride equal to the width.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
