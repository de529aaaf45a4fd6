/*
 * Static helpers around the socket service: they hold a partial wake lock and, on Wi-Fi, a Wi-Fi
 * lock, check connectivity, start and stop SocketService, and route broadcasts from
 * SocketReceiver. A connectivity-change broadcast starts the service. Any other broadcast
 * registers a repeating wakeup alarm that targets SocketReceiver again, so alarm ticks come back
 * through onReceive. Both locks are process-wide singletons, created lazily and reference-counted.
 */
package com.teldalia.kt.loc.longsocket;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SocketUtils {

    private static String TAG = "SocketUtils";
    private static final String PERMISSION_WAKE_LOCK = "android.permission.WAKE_LOCK";
    /**
     * The alarm intent carries this action, but onReceive only tests for CONNECTIVITY_ACTION; the
     * action matters in identifying the PendingIntent that cancel and setRepeating use.
     */
    private static final String ALARM_ACTION = "cn.stkj.friend.alarm";
    private static final String WAKE_LOCK_NAME = "cn.stkj.friend.wake_lock";
    private static final String WIFI_LOCK_NAME = "cn.stkj.friend.wifi_lock";
    /**
     * Set on the first registration and never cleared, so the alarm is registered at most once per
     * process.
     */
    private static final AtomicBoolean isRegisterAlarm = new AtomicBoolean(false);
    /**
     * volatile so the lock created inside a synchronized getter is visible to callers on other
     * threads.
     */
    private static volatile PowerManager.WakeLock WAKE_LOCK = null;
    private static volatile WifiManager.WifiLock WIFI_LOCK = null;

    public static void lock(final Context context) {

        // The permission check comes first because the getters return null without it; inside this
        // branch both locks are non-null.
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK)) {
            PowerManager.WakeLock wakeLock = getWakeLock(context.getApplicationContext());
            // Acquiring only when not held keeps the reference count at one, so a single unlock
            // frees the lock however many times lock was called.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            // The Wi-Fi lock is taken only while the active network is Wi-Fi.
            if (isWifi(context)) {
                WifiManager.WifiLock wifiLock = getWifiLock(context.getApplicationContext());
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            }
        }
    }

    public static void unlock(final Context context) {

        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK)) {
            PowerManager.WakeLock wakeLock = getWakeLock(context.getApplicationContext());
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            // Released whenever held, whatever the current network. A lock taken on Wi-Fi is still
            // freed after a switch to mobile data.
            WifiManager.WifiLock wifiLock = getWifiLock(context.getApplicationContext());
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    private static void registerAlarm(final Context context) {
        if (!isRegisterAlarm.get()) {
            isRegisterAlarm.set(true);
            Intent intent = new Intent(context, SocketReceiver.class);
            intent.setAction(ALARM_ACTION);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Removes any alarm for an equal PendingIntent, such as one left by an earlier
            // process, before the new schedule is set.
            am.cancel(sender);
            // First fires right away, then every 15 * 60 * 1000 = 900000 ms. It uses elapsed time
            // since boot and wakes the device if it is asleep.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), 15 * 60 * 1000, sender);
        }
    }

    private static final synchronized WifiManager.WifiLock getWifiLock(final Context context) {

        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK)) {
            return null;
        } else if (WIFI_LOCK == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WIFI_LOCK = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_NAME);
            // Reference counting means each acquire needs a matching release; lock and unlock keep
            // the count at zero or one.
            WIFI_LOCK.setReferenceCounted(true);
        }

        return WIFI_LOCK;
    }

    /**
     * 判斷當前連接是否連接wifi
     */
    public static boolean isWifi(final Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if ((networkInfo != null) && (networkInfo.isAvailable())) {
            // True only when there is an active network, it is available and its type is Wi-Fi;
            // mobile data or no network gives false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    private static final synchronized PowerManager.WakeLock getWakeLock(final Context context) {

        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK)) {
            return null;
        } else if (WAKE_LOCK == null) {
            // lazy loading: first call, create WAKE_LOCK via PowerManager.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            WAKE_LOCK = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
            WAKE_LOCK.setReferenceCounted(true);
        }

        return WAKE_LOCK;
    }

    /**
     * 判断是否有网络
     */
    public static boolean hasNetwork(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when there is no active network, or when the active one reports itself
        // unavailable.
        return (networkInfo != null) && (networkInfo.isAvailable());
    }

    public static void startSocketService(Context context) {
        // 判断是否已经登陆
        if (LoveSdk.getLoveSdk().isLoginInfoComplete()) {
            Intent localIntent = new Intent(context, SocketService.class);
            // The extra tells onStartCommand whether to tear the socket down ("n") or not ("y").
            if (!hasNetwork(context)) {
                localIntent.putExtra("noNetwork", "n");
            } else {
                localIntent.putExtra("noNetwork", "y");
            }
            Log.i(TAG, "startSavService >" + !hasNetwork(context));

            // Any exception from startService, including one raised when background starts are not
            // allowed, is swallowed, so the service may silently not start.
            try {
                context.startService(localIntent);
            } catch (Exception e) {
            }
        }
    }

    public static void stopSocketService(Context paramContext) {
        Log.i(TAG, "stopSavService");
        try {
            paramContext.stopService(new Intent(paramContext, SocketService.class));
        } catch (Exception e) {
        }
    }

    public static void onReceive(Context context, Intent paramIntent) {
        // A null intent, or any action other than CONNECTIVITY_ACTION, goes to registerAlarm. That
        // includes the alarm's own ticks, which do nothing after the first registration in this
        // process.
        if ((paramIntent != null)
                && (ConnectivityManager.CONNECTIVITY_ACTION.equals(paramIntent.getAction()))) {
            startSocketService(context);
        } else {
            Log.i(TAG, "registerAlarm");
            registerAlarm(context);
        }
    }

    /**
     * 判断SocketService是否正在运行
     */
    public static boolean isSocketServiceRuning(Context context) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running services and matches by the literal class name, so renaming or
        // moving SocketService requires changing this string too.
        for (ActivityManager.RunningServiceInfo info : myManager.getRunningServices(100)) {
            if (info.service.getClassName().equals(
                    "com.teldalia.kt.loc.longsocket.SocketService")) {
                return true;
            }
        }
        return false;
    }
}
