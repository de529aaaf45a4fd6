/*
 * Connects the main screen's view to app-wide services: it listens for app and system broadcasts,
 * checks for an app update, and keeps the view in step with socket and Bluetooth state. The
 * constructor registers one broadcast receiver whose branches mostly act only while the named
 * activity is on top, then call back into the view. start() asks the server for an update; the
 * JSON reply is parsed on the network callback, stored in updateBean and handed through the
 * handler to showUpdateDialog, whose download path checks the APK's signature before passing the
 * file to the view. release() undoes registration and clears context and view, so it must be the
 * last call.
 */
package com.teldalia.kt.mvp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.CheckUpdateBean;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.LocationMobileGMapUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OffLineMapManagerEngine;
import com.teldalia.kt.utils.OkHUtils;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;

public class MainPresenter {

    /**
     * Shared log tag for the presenter and its inner callbacks.
     */
    private static final String TAG = "MainActivity";

    /**
     * Receives the update-check reply as a string and turns it into updateBean; the dialog itself
     * is raised later through the handler, not from inside this callback.
     */
    public class CheckUpdateCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            // A failed request only logs, so no dialog appears and updateBean keeps its previous
            // value.
            Log.e(TAG, e.getMessage());
        }

        @Override
        public void onResponse(Object response) {
            parseUpdate((String) response);
        }

        /**
         * Stores the parsed bean in the outer field, then posts message 1 so showUpdateDialog runs
         * on the handler's thread rather than in this callback.
         */
        public void parseUpdate(String obj) {
            Log.e(TAG, obj);
            Gson gson = new Gson();
            try {
                updateBean = gson.fromJson(obj, CheckUpdateBean.class);
                // Reached only when fromJson did not throw, so malformed JSON never triggers the
                // dialog.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                // Parse failures are swallowed here, leaving updateBean as it was.
                e.getCause();
            }
        }

    }

    private final int initialState = 1;

    /**
     * Set to null by release(); every method that uses it must run before that.
     */
    private Context context;

    /**
     * Compared against the top activity so that only the foreground screen shows alerts.
     */
    private String activityName;

    /**
     * Written by parseUpdate and read by showUpdateDialog and its button callbacks; null until the
     * first successful update check.
     */
    private CheckUpdateBean updateBean;

    /**
     * Extra gate for the hit and watch-removal alerts, on top of the foreground check; starts off,
     * so those alerts stay silent until setNotifyEnabled(true) is called.
     */
    private boolean notifyEnabled = false;

    private IMainView view;

    /**
     * Registers the receiver at once, so broadcasts can arrive before start() is called.
     */
    public MainPresenter(Context context, String activityName, IMainView view) {
        this.activityName = activityName;
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    /**
     * Starts the update check, whose result comes back asynchronously, and then reports the app
     * start to the push SDK.
     */
    public void start() {
        checkUpdate();
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * Dispatches every action registered in registerReceiver. Most branches only update the UI
     * when ActivityTaskUtil reports activityName as the top activity; some refreshMain calls run
     * regardless, so the view is kept current even in the background.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a null action ends handling before any branch is tried.
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            } else {
                return;
            }
            if (action == null) {
                return;
            }
            if ("com.teldalia.kt.connect".equals(action)) {
                String status = new String();
                status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                } else {
                }
            } else if ("com.teldalia.kt.wearerquery".equals(action)) {
                String status = new String();
                status = intent.getStringExtra("status");
                // A wearer query with status "0" opens the location map; any other status is
                // ignored.
                if ("0".equals(status)) {
                    openLocationMap();
                }
            } else if ("com.teldalia.kt.kot".equals(action)) {
                String msg = null;
                msg = intent.getStringExtra("msg");
                if (ActivityTaskUtil.isTopActivity(context, activityName))
                    view.showMessage(msg);
            } else if ("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                // The connecting notice is only raised when this screen is on top, but the main
                // view is refreshed either way.
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    LoveSdk.getLoveSdk().notifyBleConnected(context,
                            deviceName);
                }
                view.refreshMain();
            } else if ("com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                Log.i("BLES", "MainActivityonReceive ACTION_BLE_CANNOT_FIND_WATCH == " + deviceName);
                // Without a device name there is nothing to report, so the branch returns early.
                if (deviceName == null) {
                    return;
                }
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    LoveSdk.getLoveSdk().notifyBleCannotFind(context,
                            deviceName);
                }
            } else if ("com.teldalia.kt.ACTION_BLE_CONNECTED".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                // Unlike the other BLE branches, a confirmed connection is announced even when
                // this screen is not on top.
                LoveSdk.getLoveSdk().notifyBleConnected(context,
                        deviceName);
                view.refreshMain();
            } else if ("com.teldalia.kt.ACTION_BLE_DISCONNECTED".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                Log.i("BLES", "MainActivityonReceive ACTION_BLE_DISCONNECTED == " + deviceName);
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    LoveSdk.getLoveSdk().notifyBleLost(context, deviceName);
                }
                view.refreshMain();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {

                } else if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                    // The wearer list may be null, and entries may be null too, so both are
                    // checked before use.
                    if (LoveSdk.getLoveSdk().getWearers() != null) {
                        for (Wearer w : LoveSdk.getLoveSdk().getWearers()) {
                            if (w != null && LoveSdk.getLoveSdk().isBleEnabled(w.imei)) {
                                LoveSdk.getLoveSdk().setBleScan(context,
                                        w.imei, false);
                            }
                        }
                    }
                    ServiceUtils.stopScanService(context);
                    view.refreshMain();
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");

                // Only the home-key reason tells BLE work to carry on in the background; other
                // reasons, such as recent apps, do nothing.
                if (reason != null && reason.equals("homekey")) {
                    SendBroadcasts.sendBleRunBackground(context, true);
                }
                return;
            } else if ("com.teldalia.kt.positionnotify".equals(action)) {
                Log.i(TAG, "MainActivityonReceive ACTION_NOTIFY_POSITION");
                String msg = intent.getStringExtra("msg");
                String imei = intent.getStringExtra("imei");
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                        ) {
                    // The position_to_notify format receives the IMEI, and its result is appended
                    // after the server message.
                    view.showTitledMessage(context.getString(R.string.title_warning), msg + String.format(context.getString(R.string.position_to_notify), imei));
                }
            } else if ("com.teldalia.kt.outofarea".equals(action)) {
                String imei = intent.getStringExtra("imei");
                String msg = intent.getStringExtra("msg");
                String displayName = LoveSdk.getLoveSdk().getWearerDisplayName(imei);
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                        ) {
                    // Alarms raised by the server already carry full text and are shown as sent;
                    // otherwise the wearer's display name and the message are wrapped in the
                    // out_of_areas strings.
                    if (FunUtils.isAlarmByServer(imei)) {
                        view.showTitledMessage(context.getString(R.string.title_warning), msg);
                    } else {
                        view.showTitledMessage(context.getString(R.string.title_warning), String.format(context.getString(R.string.out_of_areas), displayName) + msg + context.getString(R.string.out_of_areas2));
                    }
                }
            } else if ("com.teldalia.kt.hitnotify".equals(action)) {
                String name = intent.getStringExtra("name");
                // Level defaults to 0 when the extra is missing.
                int level = intent.getIntExtra("level", 0);
                String imei = intent.getStringExtra("imei");
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                        && notifyEnabled) {
                    LoveSdk.getLoveSdk().notifyHitLevel(context, level, name, imei);
                }
            } else if ("com.teldalia.kt.powernotify".equals(action)) {
                String name = intent.getStringExtra("name");
                int power = intent.getIntExtra("power", 0);
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                   ) {
                    LoveSdk.getLoveSdk().notifyPowerLow(context, power, name);
                }
            } else if ("com.teldalia.kt.watchnotify".equals(action)) {
                Log.i(TAG, "MainActivityonReceive ACTION_NOTIFY_WATCH");
                String name = intent.getStringExtra("name");
                String imei = intent.getStringExtra("imei");
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                        && notifyEnabled) {
                    LoveSdk.getLoveSdk().notifyWatchTakenOff(context, name, imei);
                }
                // The view is refreshed even when the alert itself is suppressed.
                view.refreshMain();
            } else if ("com.teldalia.kt.relogin".equals(action)) {
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                       ) {
                    view.refreshView();
                }
            } else if ("com.teldalia.kt.localertnotify".equals(action)) {
                String locationAlertStatus = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // Status values "0" to "3" choose the late-for-school, arrived-at-school,
                // late-home and arrived-home formats; any other value shows nothing.
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    if (locationAlertStatus.equals("0")) {//迟到
                        view.showTitledMessage(context.getString(R.string.title_warning), String.format(context.getString(R.string.localert_latetschool_notify), msg));
                    } else if (locationAlertStatus.equals("1")) {//到校
                        view.showTitledMessage(context.getString(R.string.title_warning), String.format(context.getString(R.string.localert_school_notify), msg));
                    } else if (locationAlertStatus.equals("2")) {//迟到回家
                        view.showTitledMessage(context.getString(R.string.title_warning), String.format(context.getString(R.string.localert_latetohome_notify), msg));
                    } else if (locationAlertStatus.equals("3")) {//到家
                        view.showTitledMessage(context.getString(R.string.title_warning), String.format(context.getString(R.string.localert_home_notify), msg));
                    }
                }
            } else if ("com.teldalia.kt.newlocalertnotify".equals(action)) {
                String locationAlertStatus = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    // The newer alert shows the server message followed by the status text, with
                    // no local formatting.
                    view.showTitledMessage(context.getString(R.string.title_warning), msg + " " + locationAlertStatus);
                }
            } else if (action.equals("com.teldalia.kt.localertget")) {
            } else if ("com.teldalia.kt.wearerparaset".equals(action)) {
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                       ) {
                    String status = intent.getStringExtra("status");
                    // Status "0" means the parameters were applied, so the main view reloads; a
                    // status that Utils.isNotOnLine accepts shows a toast naming the current
                    // wearer instead.
                    if ("0".equals(status)) {
                        view.refreshMain();
                    } else if (Utils.isNotOnLine(status)) {
                        Toast.makeText(context, String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName()), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("com.teldalia.kt.trackerblufriendspush".equals(action)) {//tracker上蓝牙家友返回消息推送
                String msg = intent.getStringExtra("msg");
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                        && !TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            } else if ("com.teldalia.kt.newlocalertlogpush".equals(action)) {
                if (ActivityTaskUtil.isTopActivity(context, activityName)
                      ) {
                    String title = intent.getStringExtra("status");
                    view.showTitledMessage(context.getString(R.string.title_warning), title);
                }
            } else if ("com.teldalia.kt.trackershutdownpush".equals(action)) {
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    String title = intent.getStringExtra("status");
                    String imei = intent.getStringExtra("msg");
                    // For this push the "msg" extra carries the IMEI, which is turned into a
                    // display name and quoted before the status text.
                    String name = LoveSdk.getLoveSdk().getWearerDisplayName(imei);
                    view.showTitledMessage(context.getString(R.string.title_warning), "\"" + name + "\"" + title);
                }
            } else if ("com.teldalia.kt.trackernoticepush".equals(action)) {
                // Recomputes the busy indicator from unread notices whether or not this screen is
                // on top.
                updateAroundStatus();
            } else if ("com.teldalia.kt.x2alertmessage".equals(action)) {
                String msg = intent.getStringExtra("msg");
                if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    view.showTitledMessage(context.getString(R.string.title_warning), msg);
                }
            }
        }

    };

    /**
     * Builds the filter for every action the receiver handles, plus the system screen-off,
     * close-dialogs and Bluetooth state actions.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.connect");
        filter.addAction("com.teldalia.kt.wearerquery");
        filter.addAction("com.teldalia.kt.kot");
        filter.addAction("com.teldalia.kt.watchnotify");
        filter.addAction("com.teldalia.kt.positionnotify");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.teldalia.kt.ACTION_BLE_CONNECTED");
        filter.addAction("com.teldalia.kt.ACTION_BLE_DISCONNECTED");
        filter.addAction("com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH");
        filter.addAction("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING");
        filter.addAction("com.teldalia.kt.ACTION_BLE_RSSI_POSITIVE");
        filter.addAction("com.teldalia.kt.wearerparaset");
        filter.addAction("com.teldalia.kt.outofarea");
        filter.addAction("com.teldalia.kt.hitnotify");
        filter.addAction("com.teldalia.kt.powernotify");
        filter.addAction("com.teldalia.kt.watchnotify");
        filter.addAction("com.teldalia.kt.relogin");
        filter.addAction("com.teldalia.kt.localertnotify");
        filter.addAction("com.teldalia.kt.newlocalertnotify");
        filter.addAction("com.teldalia.kt.localertget");
        filter.addAction("com.teldalia.kt.trackerblufriendspush");//tracker上蓝牙家友返回消息推送
        filter.addAction("com.teldalia.kt.newlocalertlogpush");//活动提醒log推送
        filter.addAction("com.teldalia.kt.trackershutdownpush");//关机推送
        filter.addAction("com.teldalia.kt.trackernoticepush");
        filter.addAction("com.teldalia.kt.x2alertmessage");
        try {
            // From Android 13 the receiver is registered as not exported, so other apps cannot
            // send these custom actions to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the downloaded update into the destination folder and name given to it, and hands the
     * file on only after the signature check.
     */
    public class MyFileCallBack extends FileCallBack {

        @Override
        public void onError(Call call, Exception e) {
            // A failed download only logs, and nothing is shown to the user.
            Log.e(TAG, e.getMessage());
        }

        @Override
        public void inProgress(float progress, long total) {
        }

        @Override
        public void onResponse(Object response) {
            onFileDownloaded((File) response);
        }

        public MyFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        public void onFileDownloaded(final File file) {

            Log.e(TAG, file.getAbsolutePath());

            // A package whose signatures differ from the installed app's is deleted rather than
            // offered for install.
            if (!isSignedAsInstalledApp(file)) {
                Log.e(TAG, "downloaded package does not match the installed app signature");
                file.delete();
                return;
            }

            // The view receives only files that passed the signature check.
            view.showFile(file);
        }
    }

    /**
     * Returns true only when the archive has the same package name as this app and exactly the
     * same set of signing certificates. The comparison uses sets, so order does not matter:
     * installed {A} with archive {A} passes, while archive {A, B} or {B} fails.
     */
    private boolean isSignedAsInstalledApp(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unparsable archive, an archive without signatures or one for another package
            // fails at once.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs from the handler after a successful parse. It shows the update dialog only when the
     * server sets isUpdate to 1 and the user has not skipped that exact version.
     */
    private void showUpdateDialog() {
        try {
            if (updateBean != null) {
                // Any other isUpdate value means no update is offered, so nothing is shown.
                if (updateBean.getData().getIsUpdate() == 1) {

                    //检测忽略版本
                    SharedPreferences sp = context.getSharedPreferences("ignore_version_code", 0);
                    Map<String, ?> map = sp.getAll();
                    // An empty prefs file means nothing was ever skipped, so the dialog always
                    // appears.
                    if (map.isEmpty()) {
                        if (updateBean != null) {
                            new ConfirmDialog(context).createDialog(updateBean.getData().getDesc(), context.getString(R.string.check_new_update), context.getString(R.string.update_next), new ConfirmDialog.OnBttonClick() {

                                @Override
                                public void clickOK() {
                                    // The download starts 100 ms after the click instead of inside
                                    // the click callback.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            String url = updateBean.getData().getLink();
                                            // Each download writes to the same file name under
                                            // Utils.PATH_ROOT, so a new download replaces the old
                                            // file.
                                            OkHUtils.downLoadApk(context, url, new MyFileCallBack(Utils.PATH_ROOT, "lovearound.apk"));
                                        }
                                    }, 100);
                                }

                                @Override
                                public void clickcan() {
                                    SharedPreferences.Editor editor = context.getSharedPreferences("ignore_version_code", 0).edit();
                                    // Choosing "next time" records this version code, so the same
                                    // version is not offered again but any newer code is.
                                    editor.putInt("ignore_version", updateBean.getData().getVersionCode());
                                    editor.commit();
                                }
                            }).show();
                        }
                    } else {
                        // Compares the stored skip against the offered version: with 42 stored, an
                        // offer of 42 is silent and an offer of 43 shows the dialog.
                        int ignoreVersion = sp.getInt("ignore_version", 0);
                        if (ignoreVersion != updateBean.getData().getVersionCode()) {
                            new ConfirmDialog(context).createDialog(updateBean.getData().getDesc(), context.getString(R.string.check_new_update), context.getString(R.string.update_next), new ConfirmDialog.OnBttonClick() {

                                @Override
                                public void clickOK() {
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            String url = updateBean.getData().getLink();
                                            OkHUtils.downLoadApk(context, url, new MyFileCallBack(Utils.PATH_ROOT, "lovearound.apk"));
                                        }
                                    }, 100);
                                }

                                @Override
                                public void clickcan() {
                                    SharedPreferences.Editor editor = context.getSharedPreferences("ignore_version_code", 0).edit();
                                    editor.putInt("ignore_version", updateBean.getData().getVersionCode());
                                    editor.commit();
                                }
                            }).show();

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getCause();
        }

    }

    /**
     * Sends the installed versionCode as a decimal string, for example 57 becomes "57", and lets
     * the server decide whether a newer build exists.
     */
    public void checkUpdate() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            OkHUtils.checkUpdate(context, String.valueOf(pi.versionCode), new CheckUpdateCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the socket connection flag shared through SocketManager.
     */
    public boolean isDisconnected() {
        return !SocketManager.isConnected.get();
    }

    /**
     * Tears down in order: cancels requests tagged with this presenter, pauses any offline map
     * download, unregisters the receiver, then stops the socket service only if it is running but
     * not connected. Context and view are cleared last, so no other method may be called
     * afterwards.
     */
    public void release() {
        OkHttpUtils.getInstance().cancelTag(this);
        try {
            if (OffLineMapManagerEngine.initSuccess) {
                OffLineMapManagerEngine.getInstance(context).pauseDownload();
                // Clearing initSuccess makes a later presenter re-initialise the offline map
                // engine instead of reusing the paused one.
                OffLineMapManagerEngine.initSuccess = false;
            }
        } catch (Exception e) {
        }
        context.unregisterReceiver(receiver);
        if (SocketUtils.isSocketServiceRuning(context) && !SocketManager.isConnected.get()) {
            SocketUtils.stopSocketService(context);
        }
        OffLineMapManagerEngine.neverShow = false;
        // Removes this presenter from the shared activityTops collection.
        AppUtils.activityTops.remove(this);
        context = null;
        view = null;
    }

    /**
     * When the socket is connected, selects the first wearer and stores index 0 before opening the
     * map; when it is not connected, it opens the map without changing the selection.
     */
    public void openLocationMap() {

        if (SocketManager.isConnected.get()) {
            // Without tracker data or a wearer list there is nothing to show, so the map is not
            // opened at all.
            if (LoveSdk.getLoveSdk().trackerData == null || LoveSdk.getLoveSdk().getWearers() == null) {
                return;
            }

            if (LoveSdk.getLoveSdk().getWearers().size() > 0) {
                LoveSdk.getLoveSdk().currentWearer = LoveSdk.getLoveSdk().getWearers().get(0);
                Utils.setSharedPreferencesAll(context, 0, "key_wearer_index", 0);
            }
        }

        // The map type is read per login method; 0 is the default when none is stored.
        int mapProvider = Utils.getIntSharedPreferences(context,
                "key_maptype", 0, SocketManager.loginMethod);
        // Foreign builds always use the Google map; otherwise a stored type of 1 picks Google and
        // any other value picks AMap. The object is built only for the work its constructor does
        // and is not kept.
        if (Utils.IS_FOREIGN_VERSION || mapProvider == 1) {
            new LocationMobileGMapUtil(context);
        } else {
            new LocationMobileAMapUtil(context);
        }
    }

    /**
     * Reports whether hit and watch-removal alerts are allowed.
     */
    public boolean getNotifyEnabled() {
        return this.notifyEnabled;
    }

    /**
     * Turns the hit and watch-removal alerts on or off for the receiver.
     */
    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
    }

    /**
     * Only while connected, counts unread notices for the name stored under key_nameex and marks
     * the view busy when any exist, for example 3 unread gives setBusy(true) and 0 gives
     * setBusy(false).
     */
    public void updateAroundStatus() {
        if (SocketManager.isConnected.get()) {
            String name = Utils.getStringSharedPreferences(context,
                    "key_nameex", SocketManager.loginMethod);
            if (LoveAroundDataBase.getInstance(context).countUnreadNotices(name) > 0)
                view.setBusy(true);
            else view.setBusy(false);
        }
    }

    /**
     * Bound to the looper of the thread that builds the presenter; message 1 shows the update
     * dialog, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showUpdateDialog();
                    break;

                default:
                    break;
            }
        }

        ;
    };

}
