/*
 * Small view helpers: call opens the dialer with the number filled in but does not place the call.
 * The two dpToPx variants convert dp to pixels rounded to nearest and differ only in taking an int
 * or a float.
 */
package com.teldalia.kt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ViewUtils {

    /**
     * 拨打电话
     */
    public static void call(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx2(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
