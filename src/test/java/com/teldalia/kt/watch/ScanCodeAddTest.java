/*
 * Drives the QR scan-and-bind screen against the test backend. Each test creates and logs in an
 * account, has the backend register a watch and return its bind code, then gives the screen that
 * code in one of two ways: as a camera preview frame, or as a picture picked from the gallery. The
 * camera path needs preview() before camera(). The camera field is read only after the presenter
 * has been given the surface, and camera() fails with "camera not opened" while it is null.
 * Outcomes are checked on the backend's state, on LoveSdk's wearer list, and on the dialog, toast
 * or next activity the screen produces.
 */
package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;

import backend.BackEnd;
import backend.State;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.HandAddChildActivity;
import com.teldalia.kt.loc.activity.ScanCodeAddActivity;
import com.teldalia.kt.loc.presenter.ScanCodeAddPresenter;
import com.teldalia.kt.zxing.camera.CameraManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Binding a watch by the QR code on its box. */
public class ScanCodeAddTest extends WatchTest {

    @Test
    public void bindsAWatchByScanningTheCodeOnItsBox() throws Exception {
        State.Account account = newAccount();
        login(account.loginName, account.password);
        String imei = newImei();
        // The returned bind code is what the tests put after c= in the QR text, which is where the
        // screen is expected to read it.
        String code = BackEnd.addWatch(imei, "V118", null);

        ScanCodeAddActivity a = scanScreen();
        ScanCodeAddPresenter p = preview(a);
        // The shadow camera hands the frame to the preview callback the screen registered, as a
        // real camera does for each new preview frame; decoding starts from here.
        camera(p).invokePreviewCallback(frameShowing("http://qr.watchvendor.example/lr?c=" + code, p));

        // The decode and the bind request finish later than this call, so the dialog is waited for
        // rather than checked at once.
        waitFor("the bound dialog", () -> dialogShown());
        assertEquals(a.getString(R.string.add_code_success_hint), dialogText(R.id.hint_markerdrag_content));
        // The backend's state is read while holding its monitor, the same lock WatchTest.childOf
        // takes when it writes the state.
        synchronized (BackEnd.state()) {
            assertNotNull(BackEnd.state().watch(imei).binding(account.uuid));
        }
        // The newly bound watch is expected at the end of the wearer list, so the test relies on
        // the app appending it.
        assertEquals(imei, LoveSdk.getLoveSdk().getWearers().get(LoveSdk.getLoveSdk().getWearers().size() - 1).imei);

        // Pressing OK on the dialog must start HandAddChildActivity with the isEdit extra set to
        // true.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HandAddChildActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isEdit", false));
    }

    @Test
    public void bindsAWatchFromAQrPictureInTheGallery() throws Exception {
        State.Account account = newAccount();
        login(account.loginName, account.password);
        String imei = newImei();
        String code = BackEnd.addWatch(imei, "T1601", null);
        File picture = new File(app.getCacheDir(), "box.png");
        // A 300 by 300 pixel QR code holding the same URL as the camera test, saved as a PNG in
        // the app's cache so it has a file path.
        BitMatrix qr = new QRCodeWriter().encode("http://qr.watchvendor.example/lr?c=" + code, BarcodeFormat.QR_CODE, 300, 300);
        ImageIO.write(image(qr), "png", picture);

        ScanCodeAddActivity a = scanScreen();
        click(a, R.id.capture_ecode_image);
        // The gallery button must start a chooser for a result; its intent is needed again below
        // to deliver the pick.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        // Robolectric's content resolver answers a query on the picked URI with this one-row
        // cursor, so looking up the URI's DATA column yields the PNG's path.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{picture.getAbsolutePath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        // Returns the picked URI as the chooser's result with RESULT_OK, as if the user had chosen
        // the image.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        waitFor("the bound dialog", () -> dialogShown());
        synchronized (BackEnd.state()) {
            assertNotNull(BackEnd.state().watch(imei).binding(account.uuid));
        }
    }

    @Test
    public void anUnknownCodeIsToldAndTheScreenCloses() throws Exception {
        State.Account account = newAccount();
        login(account.loginName, account.password);
        ScanCodeAddActivity a = scanScreen();
        ScanCodeAddPresenter p = preview(a);
        // NOSUCHCODE was never registered with the backend, so the bind must fail.
        camera(p).invokePreviewCallback(frameShowing("http://qr.watchvendor.example/lr?c=NOSUCHCODE", p));

        // Finishing marks that the answer has been handled; the toast and the state are checked
        // only after it.
        waitFor("the answer", a::isFinishing);
        assertEquals("unknown bind code NOSUCHCODE", ShadowToast.getTextOfLatestToast());
        assertTrue(BackEnd.state().watchesOf(account.uuid).isEmpty());
    }

    private ScanCodeAddActivity scanScreen() {
        // setup() takes the activity through create, start and resume, so the surface view and its
        // holder callbacks exist on return.
        return Robolectric.buildActivity(ScanCodeAddActivity.class, new Intent(app, ScanCodeAddActivity.class)).setup().get();
    }

    /** The preview surface comes up, as the system reports it; returns the screen's presenter. */
    private static ScanCodeAddPresenter preview(ScanCodeAddActivity a) {
        // Robolectric's fake holder does not report the surface on its own, so surfaceCreated is
        // called directly in place of the system's report. The presenter is taken to be the first
        // callback on the holder; the cast fails if something else registered first.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        ScanCodeAddPresenter p = (ScanCodeAddPresenter) holder.getCallbacks().iterator().next();
        p.surfaceCreated(holder);
        return p;
    }

    private static org.robolectric.shadows.ShadowCamera camera(ScanCodeAddPresenter p) throws Exception {
        // Reads CameraManager's private camera field by reflection; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera c = (Camera) f.get(p.getCameraManager());
        assertNotNull("camera not opened", c);
        return shadowOf(c);
    }

    /** An NV21 preview frame (landscape) in which the QR code of text lies inside the scan frame. */
    static byte[] frameShowing(String text, ScanCodeAddPresenter p) throws Exception {
        Point res = p.getCameraManager().getCameraResolution();
        int width = res.x;
        int height = res.y;
        // the screen shows the frame turned a quarter clockwise: portrait, height x width
        Rect rect = p.getFramingRect();
        // intersect clips the framing rect to the portrait frame in place and returns false when
        // they do not overlap. With no framing rect, or no overlap, the whole frame is used.
        if (rect == null || !rect.intersect(0, 0, height, width)) {
            rect = new Rect(0, 0, height, width);
        }
        // The code takes four fifths of the rect's shorter side, e.g. 480 * 4 / 5 = 384 px for a
        // 480 px wide rect. This leaves a light margin inside the rect.
        int size = Math.min(rect.width(), rect.height()) * 4 / 5;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // QRCodeWriter can return a matrix larger than asked for, so the matrix's own size, not
        // size, is used to centre it.
        int left = rect.centerX() - qr.getWidth() / 2;
        int top = rect.centerY() - qr.getHeight() / 2;
        // NV21 is a full-size Y plane followed by interleaved V/U samples at half resolution,
        // width*height*3/2 bytes; e.g. 640x480 gives 307200 + 153600 = 460800. Only the Y plane is
        // written, so the chroma bytes stay zero and the code lies in luminance alone.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // portrait point (height - 1 - y, x)
                int px = height - 1 - y - left;
                int py = x - top;
                // Dark modules give luminance 0 and every other pixel 255, so everything outside
                // the code reads as white.
                boolean dark = px >= 0 && py >= 0 && px < qr.getWidth() && py < qr.getHeight() && qr.get(px, py);
                frame[x + y * width] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
