/*
 * Drives the scan loop between the camera, a background decode thread and the presenter. The
 * constructor starts the thread and the preview and asks for the first frame. Each frame goes to
 * the decode thread, which answers this handler with DECODE_SUCCEEDED or DECODE_FAILED. A failure
 * asks for another frame at once, while a success passes the result to the presenter and stops
 * asking until R.id.restart_preview arrives. quitSynchronously stops the preview, quits the decode
 * thread's Looper and drops pending results.
 */
package com.teldalia.kt.zxing.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.presenter.ScanCodeAddPresenter;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan: asks the camera for one preview frame at a time, decodes it on a separate thread
 * and, once a code is read, gives the result to the presenter and stops asking until
 * R.id.restart_preview arrives.
 */
public class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";

    /** decodeMode bits */
    private static final int BARCODE_MODE = 0x100;
    private static final int QRCODE_MODE = 0x200;

    /**
     * DECODE and QUIT go to the decode thread; DECODE_SUCCEEDED and DECODE_FAILED come back to
     * this handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int QUIT = 4;

    /**
     * PREVIEW means a frame request is outstanding. SUCCESS means none is, so a restart may ask
     * again. DONE means quitting has begun.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanCodeAddPresenter presenter;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    /**
     * @param decodeMode BARCODE_MODE, QRCODE_MODE or both
     */
    public CaptureActivityHandler(ScanCodeAddPresenter presenter, CameraManager cameraManager, int decodeMode) {
        this.presenter = presenter;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(decodeMode);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode accept the call and ask for the first
        // frame.
        state = State.SUCCESS;
        // The preview must run before the request, because CameraManager ignores frame requests
        // while not previewing.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            // State stays SUCCESS, so no new frame is requested until a restart message arrives.
            presenter.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == DECODE_FAILED) {
            // Nothing read in this frame: try the next one.
            state = State.PREVIEW;
            // getHandler blocks until the decode thread has built its handler; the constructor's
            // first request has already waited for that.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // QUIT is queued behind any DECODE already waiting, so that frame is still decoded before
        // the Looper quits.
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // Waits at most half a second for the decode thread.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.e(TAG, "quitSynchronously " + e.getMessage());
        }
        // Results posted before the thread stopped are dropped, so the presenter gets nothing
        // after quitting. A later restart_preview does nothing because the state is DONE.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Only asks from SUCCESS, so there is never a second request while one is outstanding, and
        // nothing is asked after quitting.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        }
    }

    /**
     * Decodes the part of a frame inside the presenter's framing rectangle.
     */
    private Result decode(MultiFormatReader reader, byte[] data, int width, int height) {
        // The frame is landscape and the framing rectangle portrait: turn the luminance plane a
        // quarter clockwise first.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) of the landscape frame goes to row x, column height-1-y of the
                // portrait buffer. With width 4 and height 2, (0,0) goes to index 1 and (3,1) to
                // index 6. Only the first width*height bytes, the luminance plane, are read.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The sides swap, so a 1920x1080 frame becomes 1080 wide and 1920 tall.
        int rotatedWidth = height;
        int rotatedHeight = width;
        Rect rect = presenter.getFramingRect();
        if (rect == null) {
            rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
        } else {
            // The copy keeps intersect, which clips in place, from changing the presenter's
            // rectangle. A rectangle wholly outside the frame means no decode.
            rect = new Rect(rect);
            if (!rect.intersect(0, 0, rotatedWidth, rotatedHeight)) {
                return null;
            }
        }
        // The last argument, false, means the image is not mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Finding no code in a frame is a normal outcome; it maps to null and becomes
            // DECODE_FAILED.
            return null;
        } finally {
            // reset in finally clears the reader's state after every attempt, whether it succeeded
            // or not.
            reader.reset();
        }
    }

    private class DecodeThread extends Thread {

        /**
         * Only this thread uses the reader, one frame at a time.
         */
        private final MultiFormatReader reader = new MultiFormatReader();
        private Handler handler;
        private final Object handlerLock = new Object();

        DecodeThread(int decodeMode) {
            Collection<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            if ((decodeMode & BARCODE_MODE) != 0) {
                formats.add(BarcodeFormat.EAN_13);
                formats.add(BarcodeFormat.EAN_8);
                formats.add(BarcodeFormat.UPC_A);
                formats.add(BarcodeFormat.UPC_E);
                formats.add(BarcodeFormat.CODE_39);
                formats.add(BarcodeFormat.CODE_128);
            }
            if ((decodeMode & QRCODE_MODE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            // UTF-8 is given as the character set hint for the decoded text.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            reader.setHints(hints);
        }

        Handler getHandler() {
            synchronized (handlerLock) {
                // Waits in a loop so that a spurious wakeup or an interrupt never returns null.
                // run() sets the handler and calls notifyAll under this same lock.
                while (handler == null) {
                    try {
                        handlerLock.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "getHandler " + e.getMessage());
                    }
                }
                return handler;
            }
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is created, because the Handler binds to
            // this thread's Looper.
            Looper.prepare();
            synchronized (handlerLock) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == DECODE) {
                            Result result = decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                            if (result != null) {
                                Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, result).sendToTarget();
                            } else {
                                Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
                            }
                        } else if (message.what == QUIT) {
                            // Quitting the Looper lets loop() return and the thread end, which is
                            // what the join in quitSynchronously waits for.
                            Looper.myLooper().quit();
                        }
                    }
                };
                handlerLock.notifyAll();
            }
            // Handles DECODE and QUIT messages until the Looper quits.
            Looper.loop();
        }
    }
}
