// Stand-in for the okhttputils class of this name: saves the response body to destFileDir/destFileName, reporting progress on the main thread, and hands the File to onResponse(File).
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // An unknown length (contentLength of -1) gives 0 here; the library divides anyway
                // and so reports negative progress.
                final float progress = total > 0 ? sum * 1.0f / total : 0f;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }

    @Override
    public void onResponse(Object response) {
        onResponse((File) response);
    }

    public void onResponse(File response) {
    }
}
