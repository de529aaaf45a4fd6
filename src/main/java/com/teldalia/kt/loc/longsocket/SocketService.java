/*
 * Android service that owns one SocketManager and the SocketTask that runs the manager's loop in
 * the background. onCreate registers a listener for a custom connectivity action and builds both
 * objects. onStartCommand starts the task and, when told there is no network, tears both down and
 * stops the service. onDestroy cancels the task, clears SocketManager.enableConn, stops the
 * manager and unregisters the listener.
 */
package com.teldalia.kt.loc.longsocket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.teldalia.kt.utils.Log;

public class SocketService extends Service {

    private String TAG = "SavService";

    private SocketManager socketManager;
    private SocketTask task;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * service被開啟后首先調用的方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        Log.e("onCreate", "SavService.onCreate()");

        // Handler passed to SocketManager. Its callback returns true for every message, so
        // anything sent to it is consumed with no action.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                return true;
            }
        });
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.teldalia.kt.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(this.receiver, localIntentFilter);
        createTask();
    }

    /**
     * 每次通過startService方法啟動Service時都會被回調。
     */
    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        try {
            // A PENDING task is executed, and later starts see RUNNING and skip it. An AsyncTask
            // runs only once, so a FINISHED task makes execute throw IllegalStateException. The
            // outer catch swallows that, which also skips the noNetwork handling for that start.
            if (task != null && task.getStatus() != AsyncTask.Status.RUNNING) {
                task.execute();
                Log.e(TAG, "task.execute()");
            }

            // The noNetwork extra is acted on only while the manager exists and reports that it is
            // running; otherwise the start only triggers the task check above.
            if ((socketManager != null) && (paramIntent != null)
                    && (paramIntent.hasExtra("noNetwork")) && (socketManager.isruning())) {
                // "n" means there is no network. The manager is stopped and dropped, and the task
                // is cancelled and nulled, and the service stops, so the next start goes through
                // onCreate to rebuild them.
                if ("n".equals(paramIntent.getStringExtra("noNetwork"))) {
                    socketManager.onDisconnected();

                    try {
                        Log.e("stopNetwork", "stopnetwork");
                        socketManager.stop();
                        socketManager = null;

                    } catch (InterruptedException ie) {

                    }

                    if (task != null) {
                        task.cancel(true);
                        task = null;
                    }
                    stopSelf();
                } else if ("y".equals(paramIntent.getStringExtra("noNetwork"))) {
                    if (!SocketManager.isConnected.get()) {
                    }
                }
            }
        } catch (Exception e) {
        }


        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service goes through onCreate again and may receive a null intent, which the checks
        // above allow.
        return Service.START_STICKY;
    }

    private void createTask() {
        Log.e("SocketManager", "createTask");
        String userId = "user";

        if (!"".equals(userId)) {
            // Builds the manager and task only when no task exists; createTask is called only from
            // onCreate here.
            if (task == null) {
                    socketManager = new SocketManager(getApplicationContext(),
                            handler, userId, "123456");
                    // The task keeps this service so it can call stopSelf once the manager's loop
                    // returns.
                    task = new SocketTask(this, socketManager);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Only a running task is cancelled, with interruption of its thread; a PENDING or FINISHED
        // task is left alone because the service is going away anyway.
        if ((task != null)&& (task.getStatus() == AsyncTask.Status.RUNNING)) {
            task.cancel(true);
            task = null;
        }

        SocketManager.enableConn = false;

        if (socketManager != null) {
            try {
                // stop can throw InterruptedException; the reference is cleared either way.
                socketManager.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            socketManager = null;
        }

        this.unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    /**
     * Listens for com.teldalia.kt.CONNECTIVITY_CHANGE and only logs the broadcast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramAnonymousContext,
                              Intent paramAnonymousIntent) {
            Log.i(TAG, "收到广播");
        }
    };

}
