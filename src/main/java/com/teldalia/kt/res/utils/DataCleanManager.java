/*
 * Empties a directory by walking it depth-first and deleting every file and subdirectory, while
 * leaving the directory itself in place. Both public entry points only choose which directory to
 * empty.
 */
package com.teldalia.kt.res.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：删除目录下的文件，目录本身保留
 */
public class DataCleanManager {

    /**
     * 清除本应用内部缓存 (/data/data/<package>/cache)
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除自定义路径下的文件
     */
    public static void cleanCustomCache(String filePath) {
        if (filePath != null) {
            deleteFilesByDirectory(new File(filePath));
        }
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete fails on a directory that still has
                // entries; failed deletes are ignored.
                deleteFilesByDirectory(file);
            }
            file.delete();
        }
    }
}
