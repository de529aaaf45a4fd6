/*
 * Static file helpers for writing, reading, copying and deleting, plus a background download that
 * replaces the target only once the new copy is complete. Every stream is closed through the
 * private close helper in a finally block. I/O errors are logged, not thrown, so callers see a
 * missing file or a null result rather than an exception.
 */
package com.teldalia.kt.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Writes buf to dir/fileName, creating dir first.
     */
    public static void byte2File(byte[] buf, String dir, String fileName) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        OutputStream os = null;
        try {
            // FileOutputStream replaces any existing file of that name.
            os = new FileOutputStream(new File(dirFile, fileName));
            os.write(buf);
        } catch (IOException e) {
            Log.e(TAG, "byte2File " + e);
        } finally {
            close(os);
        }
    }

    /**
     * Copies the folder src with everything in it into dst. Nothing happens when src is missing.
     */
    public static void copyFolder(File src, File dst) {
        // The recursion ends at plain files, which go to fileChannelCopy. For a plain-file src,
        // dst is the target file itself, not its folder.
        if (src == null || !src.exists()) {
            return;
        }
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            // list() gives null for an unreadable folder; the copy then stops with an empty dst
            // folder.
            String[] names = src.list();
            if (names != null) {
                for (String name : names) {
                    copyFolder(new File(src, name), new File(dst, name));
                }
            }
        } else {
            fileChannelCopy(src, dst);
        }
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored. File.delete removes only empty folders, so a
            // non-empty folder stays.
            file.delete();
        }
    }

    /**
     * Content of the file; null when it cannot be read.
     */
    public static byte[] file2Bytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (off < data.length && (len = is.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return data;
        } catch (IOException e) {
            Log.e(TAG, "file2Bytes " + e);
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * Copies s to t through file channels.
     */
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            File parent = t.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            FileChannel in = fi.getChannel();
            FileChannel out = fo.getChannel();
            // transferTo moves the bytes between the two channels without a buffer on the Java
            // side.
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            Log.e(TAG, "fileChannelCopy " + e);
        } finally {
            close(fi);
            close(fo);
        }
    }

    /**
     * Downloads url to savePath on a worker thread. When the file is complete, version is stored
     * as the splash image version ("key_splash_ver").
     */
    public static void getImgFileFromNet(final String url, final String savePath, final String version) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                File file = new File(savePath);
                // Data goes to savePath plus ".tmp" first, so savePath never holds a
                // half-downloaded image.
                File tmp = new File(savePath + ".tmp");
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s to connect and 30 s between reads, so a stalled server cannot hold the
                    // thread indefinitely.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 stops here. The return still runs the finally
                    // block, which closes the connection.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "getImgFileFromNet http " + conn.getResponseCode());
                        return;
                    }
                    is = conn.getInputStream();
                    os = new FileOutputStream(tmp);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    // Closed before the rename so all bytes are written. Setting os to null keeps
                    // the finally block from closing it again.
                    os.close();
                    os = null;
                    // renameTo may not overwrite an existing file, hence the delete first.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (tmp.renameTo(file)) {
                        // The version is stored only after a successful rename, so a failed
                        // download leaves the stored version as it was.
                        Utils.setSharedPreferencesAll(Utils.mContext, version, "key_splash_ver", 0);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getImgFileFromNet " + e);
                    // Removes the partial temp file. The image at savePath is untouched unless the
                    // failure came after its delete.
                    tmp.delete();
                } finally {
                    close(is);
                    close(os);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // A failing close is ignored, so it cannot replace the result or the exception of
                // the caller's try block.
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
