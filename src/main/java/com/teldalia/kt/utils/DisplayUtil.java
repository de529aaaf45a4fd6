/*
 * Static helpers for screen units, date strings, image loading and tap debouncing. Only
 * isFastDoubleClick keeps state: a single timestamp shared by every caller in the process, so all
 * buttons using it share one debounce window.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayUtil {

    private static long lastClickTime;

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 3 dip at density 1.5
        // is 4.5, which gives 5 instead of a truncated 4.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting, so the same sp value grows with
        // that setting.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 日期 yyyyMMdd
     */
    public static String formatString(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /**
     * 日期 yyyy-MM-dd
     */
    public static String formatString2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * True when called again within the given milliseconds of the last call that returned false.
     */
    public static synchronized boolean isFastDoubleClick(int interval) {
        long time = System.currentTimeMillis();
        // With interval 500, calls at 0, 300 and 600 ms return false, true, false. A true result
        // does not move lastClickTime, so the window counts from the last accepted click.
        if (time - lastClickTime < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 以 ARGB_8888 读取图片资源
     */
    public static Drawable readDrawable8888(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_8888 is requested so that the bitmap keeps full colour and alpha.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opt);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
