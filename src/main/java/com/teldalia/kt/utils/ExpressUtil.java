/*
 * Manages the emotion picture folders. The constructor makes sure both folders exist,
 * unzipExpressPack fills them from a saved zip through ZIP.UnZipFolder, and getExpressFiles lists
 * the pictures the phone can show. The folder paths are static fields of Utils, so every instance
 * works on the same folders.
 */
package com.teldalia.kt.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 表情包：手机端显示的 png 在 Utils.EXPRESS_MOBILE_PATH，发给手表的 gif 在 Utils.EXPRESS_TRACKER_PATH。
 */
public class ExpressUtil {

    private static final String TAG = "ExpressUtil";

    public ExpressUtil(Context context) {
        // mkdirs also creates missing parent folders and does nothing when the folder already
        // exists.
        new File(Utils.EXPRESS_MOBILE_PATH).mkdirs();
        new File(Utils.EXPRESS_TRACKER_PATH).mkdirs();
    }

    /**
     * Unpacks the emotion pack saved as Utils.ZIP_PATH + name + ".zip": png files go to the
     * mobile folder, all other files to the tracker folder.
     */
    public void unzipExpressPack(String name) {
        try {
            ZIP.UnZipFolder(Utils.ZIP_PATH + name + ".zip", Utils.EXPRESS_MOBILE_PATH, Utils.EXPRESS_TRACKER_PATH);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the pack was not unpacked.
            Log.e(TAG, "unzipExpressPack " + e);
        }
    }

    /**
     * Absolute paths of the png files of the mobile folder, sorted by name.
     */
    public ArrayList<String> getExpressFiles() {
        ArrayList<String> files = new ArrayList<String>();
        File[] list = new File(Utils.EXPRESS_MOBILE_PATH).listFiles();
        // listFiles gives null when the folder is missing or unreadable; the result list then
        // stays empty.
        if (list != null) {
            // File compares by path, so the sort is plain string order within the folder: "10.png"
            // comes before "2.png".
            Arrays.sort(list);
            for (File f : list) {
                if (f.isFile() && f.getName().endsWith(".png")) {
                    files.add(f.getAbsolutePath());
                }
            }
        }
        return files;
    }
}
