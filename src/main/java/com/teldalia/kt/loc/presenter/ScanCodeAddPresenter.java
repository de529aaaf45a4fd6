/*
 * Presenter for a QR-code screen that adds a wearer by scanning. A code comes from one of two
 * places: live camera frames, through the SurfaceHolder callbacks, CameraManager and
 * CaptureActivityHandler, or a gallery picture decoded on a worker thread. Either way the text
 * reaches processScanResult, which pulls out the "c=" value and queues a wearer-add packet through
 * SocketManager. The answer comes back as a broadcast, and wearerAddReceiver turns it into view
 * calls. The constructor registers the receiver, initDisplay must run before onResume and onPause,
 * those two run in pairs, and release() comes last.
 */
package com.teldalia.kt.loc.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IScanCodeAddView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.QRCodeUtil;
import com.teldalia.kt.zxing.camera.CameraManager;
import com.teldalia.kt.zxing.decoding.BeepManager;
import com.teldalia.kt.zxing.decoding.CaptureActivityHandler;
import com.teldalia.kt.zxing.decoding.InactivityTimer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements SurfaceHolder.Callback so that it can add itself to the preview surface and open the
 * camera once that surface exists.
 */
public class ScanCodeAddPresenter implements SurfaceHolder.Callback {
    private static final int REQUEST_CODE = 0;
    private static String qr_code_format = "http://www.vendor.example/lr";
    private static String new_qr_code_format = "http://qr.vendor.example/lr";

    private boolean pauseScan = false;

    private Context context;
    private Activity activity;
    private IScanCodeAddView view;

    /**
     * The receiver is registered here, at construction, so every instance must end with release()
     * to unregister it.
     */
    public ScanCodeAddPresenter(Context context, Activity activity, IScanCodeAddView view) {
        this.context = context;
        this.view = view;
        this.activity = activity;
        registerWearerReceiver();
    }

    private BeepManager beepManager;
    private InactivityTimer inactivityTimer;
    private CaptureActivityHandler captureHandler;
    private CameraManager cameraManager;
    private Rect mRect;
    private boolean vibrate;
    private boolean playBeep;
    private String lastText;
    private String pendingText;
    private int screenWidth;
    private int screenHeight;
    private boolean surfaceReady;
    String imagePath;
    Bitmap bitmap;

    /**
     * Creates the inactivity timer and beep manager. onResume, onPause and handleDecode use them
     * without null checks, so this must be called first.
     */
    public void initDisplay(WindowManager wm) {
        Display d = wm.getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        inactivityTimer = new InactivityTimer(activity);
        beepManager = new BeepManager(activity);
    }

    private void registerWearerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.weareradd");
        filter.addAction("com.teldalia.kt.familynumberquery");
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wearerAddReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wearerAddReceiver, filter);
        }
    }

    /**
     * Handles the server's reply to a wearer-add packet and the family-number query broadcast.
     * Both actions end in a view call: a dialog, a toast, or going back.
     */
    BroadcastReceiver wearerAddReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.weareradd")) {
                String status = intent.getStringExtra("status");
                // Status "0" means the add succeeded. Any other status shows the broadcast's "msg"
                // text and leaves the screen.
                if ("0".equals(status)) {
                    LoveSdk.getLoveSdk().alertEnabledFlag = true;
                    if (LoveSdk.getLoveSdk().getWearers() != null && LoveSdk.getLoveSdk().getWearers().size() > 0) {
                        // Takes the imei of the last entry in the wearer list. It then queues a
                        // CMD_CXWZ packet whose payload is "kt*cxwz*" plus that imei plus "*". If
                        // the list is null or empty, nothing is sent and no dialog is shown.
                        String serverId = LoveSdk.getLoveSdk().getWearers().get(LoveSdk.getLoveSdk().getWearers().size() - 1).imei;
                        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_CXWZ, serverId, "kt*cxwz*" + serverId + "*");
                        view.notifyShowMyDialog();
                    }
                } else {
                    String msg = intent.getStringExtra("msg");
                    view.notifyToast(msg);
                    view.notifyToBack();
                }
            } else if (action.equals("com.teldalia.kt.familynumberquery")) {
                view.notifyShowMyDialog();
            }
        }
    };

    public void openHandAddActivity() {
        view.notifyGo2HandAddChildActivity();
    }

    /**
     * 调用系统相册
     */
    public void openImageChooser() {
        // Before KitKat it uses ACTION_GET_CONTENT, from then on ACTION_OPEN_DOCUMENT.
        // REQUEST_CODE 0 sends the picked picture back to case 0 of onActivityResult.
        Intent intent = new Intent();

        /* 开启Pictures画面Type设定为image */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        intent.setType("image/*");

        /* 使用Intent.createChooser选择图片 */
        Intent destIntent = Intent.createChooser(intent,
                context.getString(R.string.add_qrcode_selphoto));
        view.notifyStartActivityForResult(destIntent, REQUEST_CODE);

    }

    /**
     * Only the request code is checked, not the result code. A cancelled pick arrives with a null
     * intent or null data and returns early.
     */
    public void onActivityResult(int requestCode, Intent intent) {
        switch (requestCode) {
            /* 取得相片后返回本画面 */
            case REQUEST_CODE:
                String[] proj = {MediaStore.Images.Media.DATA};
                if (intent == null || intent.getData() == null) {
                    return;
                }
                Cursor cursor = context.getContentResolver().query(
                        intent.getData(), proj, null, null, null);
                if (cursor == null) {
                    return;
                }
                // imagePath is a field, so an empty cursor leaves it holding the path from the
                // previous pick. When the DATA column is null, QRCodeUtil.getPath is asked to
                // resolve the URI instead.
                if (cursor.moveToFirst()) {
                    // 获得用户选择的图片路径所在列的索引值
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // 最后根据索引值获取图片路径
                    imagePath = cursor.getString(column_index);
                    if (imagePath == null) {
                        imagePath = QRCodeUtil.getPath(context, intent.getData());
                    }
                }
                cursor.close();

                // Decoding runs on a new thread. processScanResult and the view callbacks in this
                // block are therefore called from that thread, not the main one.
                new Thread(new Runnable() {
                    public void run() {
                        Result result = decodeFromFile(imagePath);
                        if (result == null) {
                            // Gives this worker thread a Looper so view code that needs one can
                            // run here. Looper.loop() then keeps the thread processing its queue
                            // and does not return on its own.
                            Looper.prepare();
                            view.notifyToast(context.getString(R.string.add_qrcode_hint));
                            Looper.loop();
                        } else {
                            // 数据返回
                            String recode = decodeChineseText(result.toString());
                            processScanResult(recode);
                        }
                    }
                }).start();

                break;

        }
    }

    /**
     * 解决中文乱码的问题
     */
    private String decodeChineseText(final String text) {
        // If every character fits in ISO-8859-1, the Latin-1 bytes are re-read as GB2312. Pure
        // ASCII, such as "abc?c=123", comes back unchanged, because those bytes mean the same in
        // GB2312. Text with characters outside Latin-1 is returned as is. If the GB2312 decoding
        // is unsupported, the result is an empty string.
        try {
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(text)) {
                return new String(text.getBytes("ISO-8859-1"), "GB2312");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return text;
    }

    /**
     * The flag makes the surfaceCreated path and the onResume path open the camera at most once
     * for each surface.
     */
    public void onSurfaceReady(SurfaceHolder surfaceHolder) {
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(surfaceHolder);
        }
    }

    public void setSurfaceReady(boolean surfaceReady) {
        this.surfaceReady = surfaceReady;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * A new CameraManager is made on every resume, and captureHandler is cleared so initCamera
     * builds a handler bound to the new manager.
     */
    public void onResume(SurfaceHolder surfaceHolder) {
        cameraManager = new CameraManager(context);

        captureHandler = null;
        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }
        inactivityTimer.onResume();
    }

    /**
     * The capture handler is stopped before the driver is closed, so no decode message uses a
     * closed camera. The callback is removed only when it was added, that is, when the surface had
     * not become ready.
     */
    public void onPause(SurfaceHolder surfaceHolder) {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        if (!surfaceReady) {
            surfaceHolder.removeCallback(this);
        }
    }

    /**
     * When view is null, as it is after release(), only the beep and timer run and the result is
     * dropped. Otherwise the text goes both to the view as a result Intent under "result" and to
     * processScanResult.
     */
    public void handleDecode(Result result, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        if (view != null) {

            String resultString = result.getText();
            if (resultString.equals("")) {
                view.notifyToast("Scan failed!");
            } else {
                Intent resultIntent = new Intent();
                Bundle bundleRet = new Bundle();
                bundleRet.putString("result", resultString);
                resultIntent.putExtras(bundleRet);
                view.notifySetResult(resultIntent);
                processScanResult(resultString);
            }
        }
    }

    /**
     * A null holder is a programming error and throws. An already open camera returns at once, so
     * repeated calls are harmless.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                // The handler is created only once per resume, because onResume nulls it and
                // onPause quits it.
                captureHandler = new CaptureActivityHandler(this, cameraManager,
                        768);
            }
            // This runs only after openDriver succeeds. Any exception in it, such as division by a
            // zero container size, falls to the catches below and ends in the same failure toast,
            // so the screen stays open without a preview.
            calculateFramingRect();
        } catch (IOException ioe) {
            view.notifyToast(context.getString(R.string.add_qrcode_fail));
        } catch (RuntimeException e) {
            view.notifyToast(context.getString(R.string.add_qrcode_fail));
        } catch (Throwable throwable) {
            view.notifyToast(context.getString(R.string.add_qrcode_fail));
        }
    }

    /**
     * Both the OK button and cancelling leave the screen. The builder is handed to the view
     * through notifyIsFinish, and showDialog is how it is finally shown.
     */
    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage("相机打开出错，请稍后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                view.notifyToBack();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                view.notifyToBack();
            }
        });
        view.notifyIsFinish(builder);
    }

    public void showDialog(AlertDialog.Builder builder) {
        builder.show();
    }

    /**
     * Does nothing while paused, since captureHandler is null then. Otherwise it posts
     * restart_preview to the capture handler after the given delay.
     */
    public void restartPreviewDelayed(long delayMS) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,
                    delayMS);
        }
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * 计算扫描框的位置区域
     */
    private Rect framingRect;

    /**
     * Maps the crop view's position and size from screen pixels to camera-frame pixels. Camera
     * resolution x and y are swapped, so horizontal scaling uses resolution.y. Example: crop at
     * (60, 300), status bar 60, crop 600x600, container 720x1280, resolution 1920x1080. Then
     * doW=1080, doH=1920, left=60*1080/720=90, top=240*1920/1280=360, width=height=900, giving
     * Rect(90, 360, 990, 1260). Integer division truncates each value.
     */
    private void calculateFramingRect() {

        int doW = cameraManager.getCameraResolution().y;
        int doH = cameraManager.getCameraResolution().x;

        final int[] location = new int[2];
        final int[] locationCrop = view.notifyLocationInWindow(location);

        int unit = locationCrop[0];
        // The crop's window y is reduced by the status-bar height before scaling.
        int unitcrop = locationCrop[1] - getStatusBarHeight();

        int crop_size_x = view.scanCropViewInfo()[0];
        int crop_size_y = view.scanCropViewInfo()[1];
        int container_x1 = view.scanContainerInfo()[0];
        int container_y1 = view.scanContainerInfo()[1];

        int left = unit * doW / container_x1;
        int top = unitcrop * doH / container_y1;
        int width = crop_size_x * doW / container_x1;
        int height = crop_size_y * doH / container_y1;
        framingRect = new Rect(left, top, left + width, top + height);

    }

    /**
     * Reads the internal status_bar_height dimen through reflection. Any failure, such as the
     * class or field not being present, is printed and gives 0, so the framing rect is then not
     * shifted.
     */
    private int getStatusBarHeight() {
        int x = 0, statusBarHeight = 0;
        try {

            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Same flow as the Bundle overload, but with no view null check.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        String resultString = result.getText();
        if (resultString.equals("")) {
            view.notifyToast("Scan failed!");
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            view.notifySetResult(resultIntent);
            processScanResult(resultString);

        }
    }

    /**
     * 扫码成功后去处理结果
     */
    private void processScanResult(String result) {
        // The text before "?" is taken first. The query after the last "?" holds the code. With no
        // "?", substringAfterLast gives "", which contains no "c=", so nothing is sent.
        String qrformat = StringUtils.substringBefore(result, "?");
        if (!TextUtils.isEmpty(result)) {
            //兼容多个参数的二维码
            String childResult = StringUtils.substringAfterLast(result, "?");
            // Several parameters: the first piece containing "c=" supplies the code, and the loop
            // stops there. Example: "...?a=1&c=ABC" splits into "a=1" and "c=ABC", and "ABC" is
            // sent.
            if (childResult.contains("&")) {
                String[] codeSplit = childResult.split("&");
                if (codeSplit.length > 1) {
                    for (String code : codeSplit) {
                        if (code.contains("c=")) {
                            String resultcode = StringUtils.substringAfterLast(code.trim(), "c=");
                            SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                            break;
                        }
                    }
                } else if (codeSplit.length > 0 && codeSplit.length < 2) {
                    if (codeSplit[0].contains("c=")) {
                        String resultcode = StringUtils.substringAfterLast(codeSplit[0].trim(), "c=");
                        SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                    }
                }
            } else {
                if (childResult.contains("c=")) {
                    // The code is whatever follows the last "c=" in the trimmed part. Sending it
                    // with the uuid makes the server answer through the weareradd broadcast.
                    String resultcode = StringUtils.substringAfterLast(childResult.trim(), "c=");
                    SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                }

            }
        } else if (qrformat.equals(new_qr_code_format)) {
            String childResult = StringUtils.substringAfterLast(result, "?");
            if (childResult.contains("&")) {
                String[] codeSplit = childResult.split("&");
                if (codeSplit.length > 1) {
                    if (codeSplit[0].contains("c=")) {
                        String resultcode = StringUtils.substringAfterLast(codeSplit[0].trim(), "c=");
                        SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                    } else if (codeSplit[1].contains("c=")) {
                        String resultcode = StringUtils.substringAfterLast(codeSplit[1].trim(), "c=");
                        SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                    }
                } else if (codeSplit.length > 0 && codeSplit.length < 2) {
                    if (codeSplit[0].contains("c=")) {
                        String resultcode = StringUtils.substringAfterLast(codeSplit[0].trim(), "c=");
                        SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                    }
                }
            } else {
                if (childResult.contains("c=")) {
                    String resultcode = StringUtils.substringAfterLast(childResult.trim(), "c=");
                    SocketManager.addWearerAddPkg(resultcode, true, LoveSdk.getLoveSdk().getUuid());
                }
            }
        } else {
            // Goes through resultHandler so the hint and back navigation run on the handler's
            // thread, even when this method runs on the gallery worker thread.
            resultHandler.sendEmptyMessage(0);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter. Message
     * 0 shows the invalid-code hint and leaves the screen. release() removes any pending messages.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    view.notifyToast(context.getString(R.string.qrcode_hint3));
                    view.notifyToBack();
                    break;
            }

        }
    };

    /**
     * 扫描二维码图片的方法
     */
    protected Result decodeFromFile(String path) {
        // Returns null for an empty path, an undecodable file, or an image with no readable QR
        // code. The caller shows a hint for null.
        Result result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, so options.outHeight is filled in without
        // allocating pixels.
        options.inJustDecodeBounds = true; // 先获取原大小
        bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the height to roughly 200 pixels. Example: outHeight 1000 gives 1000/200=5, while
        // 150 gives 0, which is raised to 1. BitmapFactory rounds inSampleSize down to a power of
        // two, so 5 decodes at 1/4.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return result;
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Not-found, checksum and format failures are only printed, leaving result null.
            result = reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives ZXing an 8-bit grey value for each pixel, built once from the bitmap, row-major, with
     * length width*height.
     */
    final class BitmapLuminanceSource extends LuminanceSource {

        private final byte[] luminances;

        public BitmapLuminanceSource(String locatFilePath)
                throws FileNotFoundException {
            this(loadBitmap(locatFilePath));
        }

        public BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] data = new int[width * height];

            bitmap.getPixels(data, 0, width, 0, 0, width, height);

            this.luminances = new byte[width * height];
            for (int y = 0; y < height; y++) {
                final int offset = y * width;
                for (int x = 0; x < width; x++) {
                    final int pixel = data[offset + x];
                    // Pixels are ARGB ints, so red, green and blue come from bits 16, 8 and 0, and
                    // alpha is ignored.
                    final int r = (pixel >> 16) & 0xff;
                    final int g = (pixel >> 8) & 0xff;
                    final int b = pixel & 0xff;
                    if (r == g && g == b) {
                        luminances[offset + x] = (byte) r;
                    } else {
                        // Grey pixels keep their value. Coloured ones use (r+2g+b)/4: for r=200,
                        // g=100, b=40 that is 440>>2=110. Values above 127 become negative bytes,
                        // which ZXing masks back with 0xff.
                        luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                    }
                }
            }
        }

        /**
         * Rows outside 0..height-1 throw. The caller's buffer is reused when it is long enough,
         * otherwise a new one is allocated.
         */
        @Override
        public byte[] getRow(int y, byte[] row) {
            if (y < 0 || y >= getHeight()) {
                throw new IllegalArgumentException(
                        "Requested row is outside the image: " + y);
            }
            int width = getWidth();
            if (row == null || row.length < width) {
                row = new byte[width];
            }
            System.arraycopy(luminances, y * width, row, 0, width);

            return row;
        }

        @Override
        public byte[] getMatrix() {
            return luminances;
        }

    }

    /**
     * Rewinds the player after each play so the next beep starts from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    /**
     * BitmapFactory returns null for unreadable files, and that null becomes FileNotFoundException
     * here.
     */
    private static Bitmap loadBitmap(String locatFilePath)
            throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(locatFilePath);
        if (bitmap == null) {
            throw new FileNotFoundException("Couldn't open " + locatFilePath);
        }
        return bitmap;
    }

    /**
     * Reached only when onResume added this callback because the surface was not ready yet.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        onSurfaceReady(surfaceHolder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
     * camera on a dead surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        setSurfaceReady(false);
    }

    public void setResult(int resultOk, Intent intent) {
        view.notifySetResult(resultOk, intent);
    }

    /**
     * Releases the timer and the receiver and drops the context and view.
     */
    public void release() {
        resultHandler.removeCallbacksAndMessages(null);

        if (inactivityTimer != null)
            inactivityTimer.shutdown();

        if (wearerAddReceiver != null) {
            context.unregisterReceiver(wearerAddReceiver);
        }

        context = null;
        view = null;
    }
}
