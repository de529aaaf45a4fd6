// Stand-in for the UMeng share class of this name: an image to share, from a resource or a bitmap; with no share service here nothing reads it.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, int resourceId) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
