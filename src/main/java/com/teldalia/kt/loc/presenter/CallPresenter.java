/*
 * Listens for call-related broadcasts while a call screen is open and turns them into view
 * actions. A hangup status or an answered native call ends the call. A forced logout or relogin is
 * handled only when the given activity class is on top. The constructor registers the receiver,
 * and release must be called once to unregister it and drop the context and view. The public
 * constants are extra keys, preview layout values, permission names and a stats period for callers
 * to use.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.inf.ICallView;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.google.gson.Gson;

public class CallPresenter {

    /**
     * Intent extra keys for callers; the sender and the reader must use the same strings.
     */
    public static final String EXTRA_DISPLAY_HUD = "org.appspot.apprtc.DISPLAY_HUD";
    public static final String EXTRA_REMOTE_PEERER = "org.appspot.apprtc.REMOTE_PEERER";
    public static final String EXTRA_VIDEO_CALL = "org.appspot.apprtc.VIDEO_CALL";
    public static final String EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED = "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER";

    // Local preview screen position before call is connected.
    public static final int LOCAL_X_CONNECTING = 0;
    public static final int LOCAL_Y_CONNECTING = 0;
    public static final int LOCAL_WIDTH_CONNECTING = 100;
    public static final int LOCAL_HEIGHT_CONNECTING = 100;
    // Local preview screen position after call is connected.
    public static final int LOCAL_X_CONNECTED = 72;
    public static final int LOCAL_Y_CONNECTED = 0;
    public static final int LOCAL_WIDTH_CONNECTED = 25;
    public static final int LOCAL_HEIGHT_CONNECTED = 25;
    // Remote video screen position
    public static final int REMOTE_X = 0;
    public static final int REMOTE_Y = 0;
    public static final int REMOTE_WIDTH = 100;
    public static final int REMOTE_HEIGHT = 100;

    /**
     * Permission names a caller can check before starting a call; this class does not check them
     * itself.
     */
    public static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"};

    // Peer connection statistics callback period in ms.
    public static final int STAT_CALLBACK_PERIOD = 1000;

    private Context context;
    /**
     * Class name compared against the top activity, so logout and relogin handling happens only
     * for the visible screen.
     */
    private String activityClass;

    private ICallView view;

    public CallPresenter(Context context, String activityClass, ICallView view) {
        this.context = context;
        this.activityClass = activityClass;
        this.view = view;
        registerReceiver();
    }

    /**
     * On API 33 and up, the app's own actions are registered as not exported, while the
     * answer-call action is exported so broadcasts from outside the app still arrive. Older
     * versions use the plain registration. The same receiver is registered twice, and the single
     * unregisterReceiver in release removes both registrations.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.videochatwebrtc");
        filter.addAction("com.teldalia.kt.kot");
        filter.addAction("com.teldalia.kt.relogin");

        IntentFilter callFilter = new IntentFilter("com.android.incallui.answercall");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(receiver, callFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
            context.registerReceiver(receiver, callFilter);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Any exception thrown in a branch is caught and ignored. A null action, for example,
            // makes the first equals throw, and the broadcast is dropped.
            String action = intent.getAction();
            new Gson();
            try {
                if (action.equals("com.teldalia.kt.videochatwebrtc")) {
                    String status = intent.getStringExtra("status");
                    intent.getStringExtra("msg");
                    // Only the exact status "HANGUP" ends the call; other statuses on this action
                    // do nothing.
                    if (status != null && "HANGUP".equals(status)) {
                        view.notifyDisconnect();
                    }

                } else if (action.equals("com.android.incallui.answercall")) {
                    Log.i("call.answer", "call.answer");
                    view.notifyDisconnect();
                } else if ("com.teldalia.kt.kot".equals(action)) {
                    String msg = intent.getStringExtra("msg");

                    // Uses the receiver's own context argument, not the presenter field.
                    if (ActivityTaskUtil.isTopActivity(context, activityClass)) {
                        LoveSdk.getLoveSdk().showForceLogoutDialog(context, msg);
                    }
                } else if ("com.teldalia.kt.relogin".equals(action)) {
                    if (ActivityTaskUtil.isTopActivity(context, activityClass)) {
                        view.notifyDisconnect();
                        view.notifyGo2LoginActivity();
                    }
                }
            } catch (Exception e) {
                e.getCause();
            }
        }
    };

    /**
     * Must run once; after it, context and view are null.
     */
    public void release(){
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
