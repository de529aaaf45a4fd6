/*
 * Edits one package's settings on the current wearer: a start-warning switch, a time-lock switch
 * and a daily use time chosen from four slider steps. setPackageName must be called before
 * loadSettings, which copies the cached X2AppData for that package from x2AppMap. Edits stay on
 * the copy until saveAppSettings sends it. On success, while the settings screen is on top, the
 * x2appaloneset reply writes the copy into x2AppMap and into the wearer's list in x2AppListMap.
 * requestUninstall sends a separate request whose x2appset reply closes the screen on success.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.inf.IAppUseSettingsView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class AppUseSettingsPresenter {

    private Context context;
    private IAppUseSettingsView view;
    /**
     * Starts as an empty record, so calls made before loadSettings act on a blank object until
     * loadSettings replaces it.
     */
    private X2AppData appData = new X2AppData();
    private X2SettingData settingData;
    private Wearer wearer;
    /**
     * Set by setPackageName; loadSettings does nothing while it is null or empty.
     */
    private String packageName;

    /**
     * Slider positions for the four use times; updateUseTimeChoice and stepToSeconds map them to
     * and from 1200, 1800, 3600 and 7200 seconds, that is 20, 30, 60 and 120 minutes.
     */
    public static final int step1 = 1;
    public static final int step2 = 26;
    public static final int step3 = 63;
    public static final int step4 = 99;

    public AppUseSettingsPresenter(Context context, IAppUseSettingsView iAppUseSettingsView) {
        this.context = context;
        this.view = iAppUseSettingsView;

        registerReceiver();
    }

    public void loadSettings() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null && !TextUtils.isEmpty(packageName)) {
            // If the package is not in the map, appData becomes null, and every later action does
            // nothing except setUseTime, which throws. A copy is edited, so changes left unsaved
            // do not reach the cached entry.
            appData = new Gson().fromJson(new Gson().toJson(LoveSdk.getLoveSdk().x2AppMap.get(packageName)), X2AppData.class);
            if (appData != null) {

                updateUseTimeChoice();

                view.changeStartWarnBtn(appData.startWarn);
                view.changeAppTimeLockBtn(appData.enabledTimeLock);
            }
        }

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2appaloneset");
        filter.addAction("com.teldalia.kt.x2appset");
        context.registerReceiver(receiver, filter);
    }

    private void updateUseTimeChoice() {
        if (appData != null) {
            // Any other stored use time leaves the slider where it is.
            switch (appData.useTime) {
                case 1200:
                    view.updateAppUseTime(step1);
                    break;
                case 1800:
                    view.updateAppUseTime(step2);
                    break;
                case 3600:
                    view.updateAppUseTime(step3);
                    break;
                case 7200:
                    view.updateAppUseTime(step4);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isSystemApp() {
        // True only when system equals 0; false when nothing is loaded.
        return appData != null && appData.system == 0;
    }

    public void saveAppSettings() {
        if (appData != null) {
            // The reply is expected on the x2appaloneset action; requestUninstall's reply comes on
            // x2appset.
            SocketManager.addX2AppSettingSetReq(appData.toJson());
            if (view != null) {
                view.notifyShowDialog("");
            }
        }
    }

    /**
     * Sends id, package name, imei, the current useTime and the uninstall flag, but not the two
     * switches; if a put throws, the partly built object is still sent.
     */
    public void requestUninstall(int uninstall) {
        if (appData != null) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("id", appData.id);
                jobj.put("packageName", appData.packageName);
                jobj.put("imei", appData.imei);
                jobj.put("useTime", appData.useTime);
                jobj.put("uninstall", uninstall);
            } catch (Exception e) {
            }
            SocketManager.addX2AppSettingSetPkg(jobj.toString());
            view.notifyShowDialog(context.getString(R.string.setting));
        }
    }

    public void toggleStartWarn() {
        if (appData != null) {
            // Toggles change only the copy and the button; nothing goes to the device until
            // saveAppSettings.
            if (appData.startWarn == 1) {
                appData.startWarn = 0;
            } else {
                appData.startWarn = 1;
            }
            view.changeStartWarnBtn(appData.startWarn);
        }
    }

    public void toggleTimeLock() {
        if (appData != null) {
            if (appData.enabledTimeLock == 1) {
                appData.enabledTimeLock = 0;
            } else {
                appData.enabledTimeLock = 1;
            }
            view.changeAppTimeLockBtn(appData.enabledTimeLock);
        }
    }

    /**
     * Any value other than the four steps gives 0 seconds: step 26 gives 1800, step 50 gives 0.
     */
    private int stepToSeconds(int step) {
        int time = 0;
        switch (step) {
            case step1:
                time = 1200;
                break;
            case step2:
                time = 1800;
                break;
            case step3:
                time = 3600;
                break;
            case step4:
                time = 7200;
                break;
            default:
                break;
        }
        return time;
    }

    public void setUseTime(int step) {
        // Changes only the copy; saveAppSettings sends it.
        appData.useTime = stepToSeconds(step);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");

                // x2appset answers requestUninstall; on success it shows a message and closes the
                // screen through notifyFinish.
                if (action.equals("com.teldalia.kt.x2appset")) {
                    view.notifyDismissDialog();
                    if ("0".equals(status)) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.setting_success);
                        }
                        view.notifyToast(msg);
                        view.notifyFinish();
                    } else if (Utils.isNotOnLine(status)) {
                        // The offline message is formatted with the current wearer's name when one
                        // is set.
                        msg = context.getString(R.string.not_online);
                        if (LoveSdk.getLoveSdk().currentWearer != null) {
                            msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                        }
                        view.notifyToast(msg);
                    } else {
                        msg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                } else if (action.equals("com.teldalia.kt.x2appaloneset")) {
                    view.notifyDismissDialog();
                    if ("0".equals(status)) {
                        // The caches are updated only while AppUseSettingsActivity is on top, so a
                        // reply arriving after leaving the screen changes neither map; unlike the
                        // x2appset branch, msg has no fallback text here.
                        if (ActivityTaskUtil.isTopActivity(context, "com.teldalia.kt.loc.activity.AppUseSettingsActivity")) {
                            view.notifyToast(msg);
                            // appData itself goes into the map, so until loadSettings makes a new
                            // copy, later toggles change the cached entry directly.
                            LoveSdk.getLoveSdk().x2AppMap.put(packageName, appData);
                            syncAppList();
                        }
                    } else if (Utils.isNotOnLine(status)) {
                        msg = context.getString(R.string.not_online);
                        if (LoveSdk.getLoveSdk().currentWearer != null) {
                            msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                        }
                        view.notifyToast(msg);
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * After this call context and view are null and the presenter cannot be reused.
     */
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Copies useTime and enabledTimeLock, but not startWarn, onto the first app in the wearer's
     * list with the same package name; wearer must already be set by loadSettings.
     */
    public void syncAppList() {
        List<X2AppData> apps = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
        if (apps != null) {
            for (X2AppData app : apps) {
                if (app.packageName.equals(appData.packageName)) {
                    app.useTime = appData.useTime;
                    app.enabledTimeLock = appData.enabledTimeLock;
                    break;
                }
            }
        }
    }
}
