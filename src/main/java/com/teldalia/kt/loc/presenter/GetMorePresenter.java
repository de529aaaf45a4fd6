/*
 * Backs the "more" menu for the wearer that is current at construction: it builds the menu rows
 * from capability checks on that wearer's imei and picks an instructions page for its model. The
 * constructor registers a receiver that refreshes the adapter on upgradewatch broadcasts and, when
 * a wearer exists, may request tracker info over the socket. release unregisters that receiver and
 * clears the context and view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IGetMoreView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetMorePresenter {
    private Context context;
    private IGetMoreView view;

    /**
     * Fixed once in the constructor; later wearer switches are not picked up by this presenter.
     */
    private Wearer wearer;
    /**
     * Cleared, refilled and returned by each buildItems call, so callers share this one list.
     */
    private List<GetMoreData> items = new ArrayList<GetMoreData>();

    private SharedPreferences preferences;
    private boolean needUpgrade;

    public GetMorePresenter(Context context, IGetMoreView view) {
        this.context = context;
        this.view = view;
        registerUpgradeReceiver();
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // checkUpgradeNeeded reads wearer.imei, so it is skipped when there is no wearer.
        if (wearer != null) {
            checkUpgradeNeeded();
        }
    }


    /**
     * 手表升级广播接收者
     */
    BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teldalia.kt.upgradewatch".equals(action)) {
                // Only asks the adapter to redraw; the rows are not rebuilt here.
                view.notifyAdapterUpdate();
            }
        }
    };

    public void registerUpgradeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.upgradewatch");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(upgradeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(upgradeReceiver, filter);
        }
    }

    public List<GetMoreData> buildItems() {
        if (wearer != null && wearer.imei != null) {
            items.clear();
            // The four base rows always come first, followed by optional rows in a fixed order.
            items.add(new GetMoreData(-1, R.string.communicate_setting, R.drawable.communicateset, R.drawable.jiantou));
            items.add(new GetMoreData(-1, R.string.position_setting, R.drawable.positionset, R.drawable.jiantou));
            items.add(new GetMoreData(-1, R.string.remind_setting, R.drawable.remindset, R.drawable.jiantou));
            items.add(new GetMoreData(-1, R.string.function_setting, R.drawable.functionset, R.drawable.jiantou));
            if (FunUtils.isTrackerSupportDailyPush(wearer.imei)) {
                items.add(new GetMoreData(-1, R.string.setting_dailypush, R.drawable.setting_daily_push, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportMagicLamp(wearer.imei)) {
                if (!Utils.IS_FOREIGN_VERSION) {
                    items.add(new GetMoreData(-1, R.string.getmore_shendeng, R.drawable.icon_more_wish, R.drawable.jiantou));
                }
            }

            if (FunUtils.isTrackerSupportUpgradeWatch(wearer.imei)) {
                if (FunUtils.isX2(wearer.imei)) {
                    items.add(new GetMoreData(-1, R.string.phone_upgrade, R.drawable.icon_setting_t_update, R.drawable.jiantou));
                } else {
                    items.add(new GetMoreData(-1, R.string.watch_upgrade, R.drawable.icon_setting_t_update, R.drawable.jiantou));
                }
            }
            // The explain row shows only when the build is neither foreign nor isODM.
            if (!Utils.IS_FOREIGN_VERSION && !Utils.isODM) {
                items.add(new GetMoreData(-1, R.string.getmore_explain, R.drawable.icon_setting_shuoming, R.drawable.jiantou));
            }

        } else {
            // With no wearer a new empty list is returned and items keeps its previous rows.
            return new ArrayList<GetMoreData>();
        }
        return items;
    }

    public void checkUpgradeNeeded() {
        if (FunUtils.isTrackerSupportUpgradeWatch(wearer.imei)) {
            preferences = context.getSharedPreferences("upgrade_watch_info", 0);

            // An empty preferences file counts as needing an upgrade; otherwise the stored flag is
            // used, and a missing key also defaults to true.
            if (!preferences.getAll().isEmpty()) {
                needUpgrade = preferences.getBoolean("needUpgrade", true);
            } else {
                needUpgrade = true;
            }

            if (needUpgrade) {
                // Requests tracker info when an upgrade may be needed; the reply arrives
                // asynchronously.
                SocketManager.addTrackerInfoGetPkg(wearer.imei);
            }
        }
    }

    public String getInstructionsUrl() {
        String url = "http://news.watchmaker.example/use_instructions.html";
        // With no wearer the general page is returned. Otherwise the model checks run in order and
        // the first match wins, so the generation-below-4 test applies only after the T1601, T1506
        // and T1503C checks fail.
        if (wearer != null) {

            if (FunUtils.isX2(wearer.imei)) {
                url = "http://news.watchmaker.example/x2_instructions.html";
            } else if (FunUtils.isT1601(wearer.imei)) {
                url = "http://news.watchmaker.example/T1601_instructions.html";
            } else if (FunUtils.isT1506(wearer.imei)) {
                url = "http://news.watchmaker.example/1506_instructions.html";
            } else if (FunUtils.isT1503C(wearer.imei)) {
                url = "http://news.watchmaker.example/T1503C_instructions.html";
            } else if (FunUtils.getGeneration(wearer.imei) < 4) {
                url = "http://news.watchmaker.example/old_instructions.html";
            } else if (FunUtils.isV118(wearer.imei)) {
                url = "http://news.watchmaker.example/v118_instructions.html";
            } else if (FunUtils.isB200(wearer.imei)) {
                url = "http://news.watchmaker.example/b200_instructions.html";
            } else if (FunUtils.isKT04SE(wearer.imei)) {
                url = "http://news.watchmaker.example/kt04se_instructions.html";
            } else if (FunUtils.isX2(wearer.imei)) {
                url = "";
            }
        }
        return url;
    }

    public Wearer getWearer() {
        return wearer;
    }

    /**
     * Pairs with registerUpgradeReceiver in the constructor; context and view are null afterwards,
     * so no method may run after this.
     */
    public void release() {
        context.unregisterReceiver(upgradeReceiver);
        context = null;
        view = null;
    }
}
