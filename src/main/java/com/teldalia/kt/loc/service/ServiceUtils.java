/*
 * Static helpers that start and stop the package's Bluetooth and nearby-family services through
 * explicit Intents, passing settings as extras, and that ask ActivityManager whether a service
 * class is running. The helpers that start the two scan services taking an onlyScan flag first
 * require Bluetooth LE support and an enabled adapter. The stop helpers ignore any exception from
 * stopService.
 */
package com.teldalia.kt.loc.service;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

public class ServiceUtils {

    /**
     * 开启周边家人服务
     */
    public static void startLoveRoundService(Context ctx) {
        // Utils.thread_flag is set true here and false in stopLoveRoundService, so the flag
        // follows this pair of calls.
        Utils.thread_flag = true;
        Intent intent = new Intent(ctx, LoveAroundService.class);
        ctx.startService(intent);
    }

    /**
     * 停止周边家人服务
     */
    public static void stopLoveRoundService(Context ctx) {
        try {
            Utils.thread_flag = false;
            Intent intent = new Intent(ctx, LoveAroundService.class);
            ctx.stopService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 判断服务的运行状态 BluetoothLeService
     */
    public static boolean isServiceRuning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 100 running services by fully qualified class name. Since Android 8.0,
        // getRunningServices lists only the caller's own services, which still includes this
        // package's classes.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if (BluetoothLeService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 判断服务的运行状态 ScanService
     */
    public static boolean isScanServiceRuning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if (ScanService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 后台蓝牙连接服务
     */
    public static void startBleService(Context mContext, String ibdname, String ibdaddress) {
        Intent mIntent = new Intent(mContext, BluetoothLeService.class);
        // BluetoothLeService receives the name under "deviceName" and the MAC address under
        // "deviceAddress".
        mIntent.putExtra("deviceName", ibdname);
        mIntent.putExtra("deviceAddress", ibdaddress); // mac地址
        mContext.startService(mIntent);
    }

    /**
     * 类描述：停止后台连接服务
     */
    public static void stopBleService(Context mContext) {
        try {
            Intent service = new Intent(mContext, BluetoothLeService.class);
            mContext.stopService(service);
        } catch (Exception e) {
             
        }
    }

    /**
     * 后台扫描服务，已在运行时不再启动
     */
    public static void startScanService(Context mContext, String imei) {
        // Skips the start when ScanService is already listed as running, so no new onStartCommand
        // is delivered in that case.
        if (!isScanServiceRuning(mContext)) {
            Log.i("BLES SCAN", "startScanService imei==>" + imei);
            Intent scanServiceIntent; // 后台扫描服务
            scanServiceIntent = new Intent(mContext, ScanService.class);
            scanServiceIntent.putExtra("deviceName", imei);
            mContext.startService(scanServiceIntent);
        }
    }

    /**
     * 后台扫描服务 不需要判断是否已经正在扫描
     */
    public static void startScanService(Context mContext, boolean onlyScan) {
        // The && short-circuits, so getDefaultAdapter is not called when BLE is absent. There is
        // no running check here, so a repeat call reaches ScanService.onStartCommand, whose own
        // guard keeps a single timer.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent scanServiceIntent; // 后台扫描服务
            scanServiceIntent = new Intent(mContext, ScanService.class);
            scanServiceIntent.putExtra("onlyScan", onlyScan);
            mContext.startService(scanServiceIntent);
        }
    }

    /**
     * 停止后台扫描服务
     */
    public static void stopScanService(Context mContext) {
        try {
            Intent service = new Intent(mContext, ScanService.class);
            // stopService on a service that is not running just returns false.
            mContext.stopService(service);
        } catch (Exception e) {
             
        }
    }

    /**
     * 后台扫描服务
     */
    public static void startScanBleService(Context mContext, String deviceName, boolean onlyScan) {
        // A call that passes these checks updates deviceName and onlyScan in a running
        // ScanBleService and clears its seen names. The timeout set in its onCreate is not
        // extended.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.i("BLES SCAN", "startBleScanService imei==>" + deviceName);
            Intent scanServiceIntent; // 后台扫描服务
            scanServiceIntent = new Intent(mContext, ScanBleService.class);
            scanServiceIntent.putExtra("deviceName", deviceName);
            scanServiceIntent.putExtra("onlyScan", onlyScan);
            mContext.startService(scanServiceIntent);
        }
    }

    /**
     * 停止后台扫描服务
     */
    public static void stopBleScanService(Context mContext) {
        try {
            Intent scanServiceIntent = new Intent(mContext, ScanBleService.class);
            mContext.stopService(scanServiceIntent);
        } catch (Exception e) {
             
        }
    }
}
