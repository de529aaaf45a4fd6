/*
 * Fetches the server's catalogue of apps, marks the ones the current wearer already has, and lets
 * the caller push a chosen set of apps to the wearer over the socket, reporting the outcome.
 * loadAppList posts the request and records the current wearer. APPListCallback then merges the
 * parsed response with the wearer's cached app list and hands the result to the view. The
 * constructor registers a receiver for the send-result broadcast, so destroy must be called once
 * to unregister it. sendStorySet only shows the progress dialog; the receiver later dismisses it
 * and shows a toast.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.APPData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.data.response.AppDataResponse;
import com.teldalia.kt.loc.inf.IAppAddView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.OkHUtils;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

public class AppAddPresenter {
    private Context context;
    /**
     * Rebuilt from scratch on each successful response, and this same list instance is passed to
     * the view, so the view sees it cleared and refilled.
     */
    List<APPData> appList = new ArrayList<>();
    private Wearer wearer;
    private IAppAddView view;

    public AppAddPresenter(Context context, IAppAddView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    /**
     * 读取app信息
     */
    public void loadAppList() {
        OkHUtils.sendPost(Utils.getTmsUrlStr() + "appList", "", new APPListCallback());
        // Captured after the request is queued. handleResponse reads this field to decide whether
        // to mark installed apps, so with no current wearer every app is shown unmarked.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
    }

    public class APPListCallback extends StringCallback {

        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onError(Call call, Exception e) {
            view.notifyDismissDialog();
            e.getCause();
        }

        /**
         * Parses the JSON body and rebuilds appList only when its error field is "0". An empty
         * body, a parse failure or a non-zero error leaves the list untouched, but the dialog is
         * dismissed in every case.
         */
        public void handleResponse(String url) {
            if (!TextUtils.isEmpty(url)) {
                Gson gson = new Gson();
                try {
                    AppDataResponse appDataResponse = gson.fromJson(url, AppDataResponse.class);
                    if (appDataResponse.error.equals("0")) {
                        appList.clear();
                        if (wearer != null) {
                            List<X2AppData> wearerApps = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
                            if (wearerApps != null && wearerApps.size() > 0) {
                                // For each server app, a package name match in the wearer's cached
                                // list sets installed to 1, while unmatched apps keep the value
                                // from the response. Example: server apps A and B with cached list
                                // [B] gives A unchanged and B installed = 1, both added in server
                                // order.
                                for (APPData appData : appDataResponse.data) {
                                    for (X2AppData x2AppData : wearerApps) {
                                        if (appData.packageName.equals(x2AppData.packageName)) {
                                            appData.installed = 1;
                                            break;
                                        }
                                    }
                                    appList.add(appData);
                                }
                            } else {
                                appList.addAll(appDataResponse.data);
                            }
                        } else {
                            appList.addAll(appDataResponse.data);
                        }
                        view.notifyDataSetChanged(appList);
                    }
                } catch (Exception e) {

                }
            }
            view.notifyDismissDialog();
        }
    }

    /**
     * Handles the result of a sendStorySet request. Status "0" shows msg or the default success
     * text, an offline status shows the not-online text with the wearer's name (empty if none),
     * and any other status shows msg as it is.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.teldalia.kt.sendstoryset")) {
                view.notifyDismissDialog();
                final String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if ("0".equals(status)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.sending_success);
                    }
                    view.notifyToast(msg);
                } else if (Utils.isNotOnLine(status))
                    view.notifyToast(String.format(context.getString(R.string.not_online), wearer != null ? wearer.getWearerName() : ""));
                else
                    view.notifyToast((msg));
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.sendstoryset");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * An empty array is rejected with an error toast. With no current wearer nothing is sent and
     * no dialog is shown.
     */
    public void sendStorySet(JSONArray array) {
        if (array.length() == 0) {
            view.notifyToast(context.getString(R.string.send_error));
        } else {
            if (wearer != null) {
                SocketManager.addSendStorySetPkg(wearer.imei, array);
                view.notifyShowDialog(context.getString(R.string.is_sending));
            }
        }

    }

    /**
     * Unregisters the receiver registered in the constructor and drops the context, so it must be
     * called at most once and the presenter is not used afterwards.
     */
    public void destroy(){
        context.unregisterReceiver(receiver);
        context = null;
    }



}
