/*
 * Owns the back camera for QR scanning. openDriver opens it, picks the preview size closest to the
 * screen's shape and sets portrait display. startPreview and stopPreview switch the stream on and
 * off, and requestPreviewFrame arms a one-shot callback that posts the next frame to a given
 * handler. Calls go open, start, request, then stop and closeDriver; a request made while closed
 * or not previewing is ignored. State changes are synchronized, and the frame callback reads the
 * handler field outside the lock.
 */
package com.teldalia.kt.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the QR scan, shows its preview in portrait and hands single preview
 * frames to a handler for decoding.
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    /** preview size in the camera's own (landscape) orientation */
    private Point cameraResolution;
    /**
     * True between startPreview and stopPreview. It prevents starting twice and frame requests
     * while no preview runs.
     */
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Hands each requested frame on as message obj (byte[] NV21) with arg1 = width and arg2 =
     * height.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Reads the field into a local and clears it after sending, so each request delivers
            // at most one frame.
            Handler handler = previewHandler;
            if (handler != null && cameraResolution != null) {
                // Width and height travel in arg1 and arg2 so the receiver can read the raw
                // buffer.
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera and shows its preview on the surface; the preview itself starts with
     * startPreview.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none, which becomes an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        // If the camera is already open it is not opened again, but the surface and parameters are
        // still set again on each call.
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Point size = findPreviewSize(parameters);
        parameters.setPreviewSize(size.x, size.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The screen is portrait, the sensor landscape.
        camera.setDisplayOrientation(90);
        // The size is read back after setParameters, so cameraResolution holds what the camera
        // accepted.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
    }

    /**
     * The supported preview size whose shape is nearest to the screen's (taken landscape), larger
     * sizes first on a tie.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        // Long side over short side, so the orientation does not matter: 1080x1920 gives about
        // 1.78. Math.max(1, ...) avoids dividing by zero for a zero-sized display.
        float screenRatio = (float) Math.max(screen.x, screen.y) / Math.max(1, Math.min(screen.x, screen.y));
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                // For a screen ratio of 1.78, 1280x720 (1.78) beats 640x480 (1.33). Between two
                // sizes with an equal ratio, the one with more pixels wins.
                if (best == null || diff < bestDiff
                        || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best == null) {
            // With no supported list, the camera's current preview size is kept.
            Camera.Size current = parameters.getPreviewSize();
            return new Point(current.width, current.height);
        }
        return new Point(best.width, best.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, which clears the callback, the previewing
            // flag and the pending handler.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // The handler is cleared even when no preview was running, so a frame already under way is
        // not posted.
        previewHandler = null;
    }

    /**
     * The next preview frame is sent to handler as message what.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            // A one-shot callback unregisters itself after one frame, so every further frame needs
            // a new request.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * @return the preview size in the camera's orientation (x the long side)
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }
}
