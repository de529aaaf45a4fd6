/*
 * Reads a picture's size first, decodes it with a power-of-two sample size, scales it down further
 * where needed and writes the result back as JPEG. getScaleBitmapFromFile chains the others:
 * decode near the target size, scale to fit, then overwrite the source file.
 */
package com.teldalia.kt.res.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teldalia.kt.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding pictures at a reduced size, and saving them as JPEG.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Sample size for decoding: the picture is cut down until its short side is about minSideLength
     * and it holds at most maxNumOfPixels pixels. Powers of two up to 8, then multiples of 8. A
     * value of -1 leaves that limit out.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest step that keeps the pixel count under the limit, and
        // upperBound is the largest step that keeps both sides at least minSideLength.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        // For 4000x3000 with no side limit and 1,000,000 pixels, lowerBound is ceil(sqrt(12)) = 4
        // and upperBound is 128, so initialSize is 4; when both limits are given and clash, the
        // pixel limit wins.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        // Small sizes go up to the next power of two (3 becomes 4), and larger ones round up to a
        // multiple of 8 (10 becomes 16).
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return (initialSize + 7) / 8 * 8;
    }

    /**
     * Decodes the file at no less than about reqWidth x reqHeight. Null when the file is missing
     * or no picture.
     */
    public static Bitmap getBitmapFromFile(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles the step while the halved picture still covers the request; 4000x3000 for
        // 1000x1000 stops at 2, because 3000/4 is below 1000.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Shrinks the picture in the file to fit within maxWidth x maxHeight and writes it back, so a
     * camera photo is small enough to send. A picture that fits already is left as it is.
     */
    public static Bitmap getScaleBitmapFromFile(File file, int maxWidth, int maxHeight) {
        Bitmap bitmap = getBitmapFromFile(file, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the aspect: 2000x1500 fitted into 800x800 gives 0.4 and 800x600.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object, and recycling it then would free the
            // result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
            // The file is rewritten only when scaling happened; if the write fails, the scaled
            // bitmap is still returned.
            saveBitmapToFile(bitmap, file);
        }
        return bitmap;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                // The mkdirs result is not checked, so a missing directory shows up as the
                // FileOutputStream failing, which returns false.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Quality is 90, and the file gets JPEG data whatever its name says.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToFile " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + e.getMessage());
                }
            }
        }
    }
}
