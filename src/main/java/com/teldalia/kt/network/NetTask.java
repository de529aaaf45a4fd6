/*
 * Carries out one KtAction: doInBackground opens a connection to the message URL, writes the post
 * data for POST and, for HTTP 200 only, lets the message parse the reply, turning the outcome into
 * one of three result codes. onPostExecute maps that code to the matching handler method on the
 * main thread, passing either the reply code or the HTTP status kept in httpStatusCode.
 */
package com.teldalia.kt.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.teldalia.kt.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the HTTP request of one KtAction on a worker thread and reports the result to its
 * handler on the main thread: NoticeSuccess (reply code 0), NoticeError (other reply code) or
 * NoticeHttpError (HTTP status other than 200, or -1 when the server cannot be reached).
 */
public class NetTask extends AsyncTask<Void, Void, Integer> {

    public interface IHttpHandler {
        void NoticeSuccess(KtAction action);

        void NoticeError(KtAction action, int errorCode);

        void NoticeHttpError(KtAction action, int httpStatusCode);

        void NoticeUpDateSuccess(KtAction action);
    }

    private static final String TAG = "NetTask";
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_ERROR = 1;
    private static final int RESULT_HTTP_ERROR = 2;

    private final KtAction action;
    private final IHttpHandler handler;
    /**
     * Set through setCancel; it only stops the report in onPostExecute, while the request itself
     * still runs to its end.
     */
    private volatile boolean isCancel = false;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private int httpStatusCode;

    NetTask(KtAction action, IHttpHandler handler) {
        this.action = action;
        this.handler = handler;
    }

    public void setCancel(boolean cancel) {
        this.isCancel = cancel;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        KtMessage message = action.getKtMessage();
        HttpURLConnection conn = null;
        try {
            Log.i(TAG, message.getRequestMethod() + " " + message.getURL());
            conn = (HttpURLConnection) new URL(message.getURL()).openConnection();
            // Opening gets 15 seconds and each read 30 seconds; running out throws an IOException,
            // which ends in NoticeHttpError with -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(message.getRequestMethod());
            byte[] body = message.getPostData();
            if ("POST".equals(message.getRequestMethod())) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                // With no post data the output stream is still opened and closed, sending an empty
                // body.
                if (body != null) {
                    os.write(body);
                }
                os.close();
            }
            httpStatusCode = conn.getResponseCode();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, message.getURL() + " http " + httpStatusCode);
                return RESULT_HTTP_ERROR;
            }
            InputStream is = conn.getInputStream();
            try {
                message.parseInputStream(is);
            } finally {
                is.close();
            }
            // A reply that could not be read or parsed has code -1, so it ends as NoticeError with
            // -1, not as an HTTP error.
            return message.getResCode() == 0 ? RESULT_SUCCESS : RESULT_ERROR;
        } catch (IOException e) {
            Log.e(TAG, message.getURL() + " " + e);
            // -1 marks that no HTTP status was received.
            httpStatusCode = -1;
            return RESULT_HTTP_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A screen destroyed while the request ran gets no answer.
        if (isCancel || handler == null || handler instanceof Activity && ((Activity) handler).isDestroyed()) {
            return;
        }
        if (result == RESULT_SUCCESS) {
            handler.NoticeSuccess(action);
        } else if (result == RESULT_ERROR) {
            handler.NoticeError(action, action.getKtMessage().getResCode());
        } else {
            handler.NoticeHttpError(action, httpStatusCode);
        }
    }
}
