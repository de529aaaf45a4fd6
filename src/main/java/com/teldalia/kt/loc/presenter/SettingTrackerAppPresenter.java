/*
 * Reads and changes a tracker's app mode. load registers the receiver through refresh and queues a
 * status query. The "tappmodeget" reply carries JSON that Gson turns into appStatus, stamped with
 * the current wearer's IMEI and shown in the view. setMode edits the mode locally, creating a
 * status object if none exists yet. applyStatus sends it, and a successful "tappmodeset" reply
 * shows a toast and closes the screen. stop unregisters the receiver and drops the context and
 * view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerAppStatus;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingTrackerAppView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SettingTrackerAppPresenter implements BasePresenter {

    private Context context;
    private ISettingTrackerAppView view;
    private String activityName;

    /**
     * Null until a query reply arrives or setMode runs with a known wearer.
     */
    private TrackerAppStatus appStatus;

    private Wearer wearer;

    public SettingTrackerAppPresenter(Context context, ISettingTrackerAppView view, String activityName) {
        this.context = context;
        this.view = view;
        this.activityName = activityName;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // On Android, unregistering a receiver that is not registered throws, so stop must follow
        // load or refresh.
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }

    @Override
    public void load() {
        // Each refresh() registers the receiver again, so it should run once per stop(); it runs
        // before the query so that the reply cannot arrive unheard.
        refresh();
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            view.notifyShowDialog(R.string.common_loading);
            SocketManager.addTrackerAppStatusGetPkg(wearer.imei);
        }
    }

    @Override
    public void refresh() {
        // Only the two app-mode actions are listened for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.tappmodeget");
        filter.addAction("com.teldalia.kt.tappmodeset");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void destroy() {

    }

    /**
     * Does nothing while appStatus is null.
     */
    public void applyStatus() {
        if (appStatus != null) {
            view.notifyShowDialog(R.string.common_loading);
            SocketManager.addTrackerAppStatusSetPkg(appStatus);
        }
    }

    public TrackerAppStatus getAppStatus() {
        return appStatus;
    }

    /**
     * Before load, or with no current wearer, the chosen mode is dropped because there is no IMEI
     * to attach it to.
     */
    public void setMode(int mode) {
        if (appStatus != null) {
            appStatus.mode = mode;
        } else {
            if (wearer != null) {
                appStatus = new TrackerAppStatus();
                appStatus.mode = mode;
                appStatus.imei = wearer.imei;
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String msg = intent.getStringExtra("msg");
                String status = intent.getStringExtra("status");

                if (action.equals("com.teldalia.kt.tappmodeset")) {
                    // On success the screen closes after the toast, with a generic text when the
                    // server sends none.
                    if (status.equals("0")) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.operation_succ);
                        }
                        view.notifyToast(msg);
                        view.notifyFinish();
                    } else if (Utils.isNotOnLine(status)) {
                        // The not-online toast is skipped when this screen is not on top.
                        if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                            msg = String.format(context.getString(R.string.not_online),
                                    LoveSdk.getLoveSdk().getCurrentWearer() != null ? LoveSdk.getLoveSdk().getCurrentWearer().getWearerName() : "");
                            view.notifyToast(msg);
                        }
                    } else if ("1".equals(status)) {
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        } else {
                            view.notifyToast(context.getString(R.string.operation_faild));
                        }
                    }
                } else if (action.equals("com.teldalia.kt.tappmodeget")) {
                    if (status.equals("0")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<TrackerAppStatus>() {}.getType();
                        // A successful reply replaces any status built by setMode, discarding
                        // unsent mode changes.
                        appStatus = gson.fromJson(msg, type);
                        if (appStatus != null && wearer != null) {
                            // Whatever IMEI the JSON held is overwritten with the current
                            // wearer's, so applyStatus targets this wearer.
                            appStatus.imei = wearer.imei;
                            view.notifyUpdateView(appStatus);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Runs after every broadcast, even when parsing fails, so the loading dialog always
            // closes.
            view.notifyDismissDialog();
        }
    };

}
