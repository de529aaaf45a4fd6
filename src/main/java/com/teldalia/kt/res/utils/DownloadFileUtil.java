/*
 * startDownload can show a waiting dialog, runs download on a new thread and posts the outcome to
 * mHandler, which is tied to the main looper, so the dialog, toast and listener all run on the
 * main thread. download writes the response body into a .tmp file and renames it to the target
 * only after the whole body has arrived.
 */
package com.teldalia.kt.res.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a background thread into a directory, replacing a file of the same name.
 * The listener is told on the main thread once the whole file is saved; a failure shows a toast
 * instead.
 */
public class DownloadFileUtil {

    private static final String TAG = "DownloadFileUtil";
    /** onDownloadComplete type of a finished download */
    private static final int TYPE_COMPLETE = 0;

    private Context mContext;
    private OnDownloadCompleteListener mListener;
    private boolean mShowDialog;
    private CustomProgressDialog mDialog;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param showDialog show a waiting dialog while downloading
     */
    public DownloadFileUtil(Context context, OnDownloadCompleteListener listener, boolean showDialog) {
        mContext = context;
        mListener = listener;
        mShowDialog = showDialog;
    }

    public void startDownload(final String url, final String saveDir, final String fileName) {
        if (mShowDialog) {
            mDialog = new CustomProgressDialog(mContext).createDialog(R.drawable.refresh_normal)
                    .setMessage(mContext.getString(R.string.is_download));
            mDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, saveDir, fileName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already be closed by then, so it is dismissed only while
                        // still showing.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (ok) {
                            if (mListener != null) {
                                // The listener gets TYPE_COMPLETE only on success and is never
                                // called on failure.
                                mListener.onDownloadComplete(TYPE_COMPLETE);
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.update_faild), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Saves into a temporary file first, so a broken download never leaves a half file under the
     * final name.
     */
    private boolean download(String url, String saveDir, String fileName) {
        HttpURLConnection connection = null;
        File dir = new File(saveDir);
        File temp = new File(dir, fileName + ".tmp");
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The download gives up after 15 s connecting or 30 s without data, which ends as an
            // IOException and a false result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 counts as failure, before a temp file is made.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + " http " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // out is closed before in, so the temp file is complete before the rename below.
                out.close();
                in.close();
            }
            File target = new File(dir, fileName);
            // The old file is removed first so renameTo does not meet an existing target; if the
            // rename still fails, the result is false.
            target.delete();
            return temp.renameTo(target);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " " + e.getMessage());
            // Drops a partial temp file so a later download starts empty.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface OnDownloadCompleteListener {
        void onDownloadComplete(int type);
    }
}
