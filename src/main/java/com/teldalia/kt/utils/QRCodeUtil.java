/*
 * Turns text into a QR-code bitmap, saves such a bitmap as a PNG per watch, and resolves an image
 * Uri from the gallery or a document provider to a file path. getPath tries the document-provider
 * forms first and then falls back to plain content and file Uris. For content Uris, getDataColumn
 * queries the media DATA column.
 */
package com.teldalia.kt.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    private static final String TAG = "QRCodeUtil";
    /**
     * Requested edge length in pixels; the encoder scales the code to fill it.
     */
    private static final int QR_SIZE = 500;

    /**
     * 生成二维码图片；失败返回 null
     */
    public static Bitmap CreateQRCode(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII text such as Chinese be encoded, and a margin of 1 keeps the
            // white quiet zone to one module.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major order: pixel (x, y) sits at y * width + x, so (3, 2) in a 500-wide matrix
            // is index 1003.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and the others opaque white; the ARGB_8888
                    // bitmap below keeps full alpha.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "CreateQRCode " + e);
            return null;
        }
    }

    /**
     * Saves the watch's QR code as Utils.IMAGE_SAVE + "qrcode_" + imei + ".png".
     */
    public static void bmp2WearerQRFile(Context context, Bitmap bitmap, String imei) {
        // A null bitmap from CreateQRCode is ignored, so no file is written.
        if (bitmap == null) {
            return;
        }
        File dir = new File(Utils.IMAGE_SAVE);
        // If the directory cannot be made, opening the stream below throws and the error is only
        // logged.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, "qrcode_" + imei + ".png"));
            // PNG is lossless, so the quality value has no effect; an existing file for the same
            // imei is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "bmp2WearerQRFile " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * File path of a picked image's Uri (file, media or document Uri); null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document Uris exist from KitKat on, and each provider encodes the file differently in
        // its document id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids look like "primary:DCIM/a.jpg". Only the primary volume is resolved, giving
                // the external storage root plus "/DCIM/a.jpg"; other volumes return null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                if (split.length > 1) {
                    // Media ids look like "image:42", and the number after the colon is matched
                    // against the image _ID, so only images resolve.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }
        // Outside the document providers, a content Uri is queried directly and a file Uri already
        // holds the path.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        try {
            // Only the DATA column is requested; selection and its args narrow the rows, and the
            // first row wins.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            Log.e(TAG, "getDataColumn " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
