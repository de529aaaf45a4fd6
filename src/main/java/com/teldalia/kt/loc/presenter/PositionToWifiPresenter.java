/*
 * Shows the wifi list for the current wearer and hands the chosen entry to an edit screen.
 * loadWifiList serves the list from the SDK's latest tracker data when it has entries; otherwise
 * it asks the device over the socket layer. The receiver fills the list from the reply or from a
 * push and redraws it. The selected wifi is copied into the static addWifiList before the edit
 * screen opens. The constructor registers the receiver, so release must be called to unregister
 * it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.inf.IPositionToWifiView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiGetRes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi定位开启，关闭页面的业务逻辑层，通过wifi定位关联的接口与UI层交互
 */
public class PositionToWifiPresenter {

    private Context context;
    private IPositionToWifiView view;

    private String imeiText;
    private String nameText;
    /**
     * Index into wifis chosen by the user; it starts at 0, so opening the editor without a
     * selection takes the first entry.
     */
    private int selectedIndex;
    private Wearer wearer;

    private boolean firstLoad = true;
    private List<WiFiData> wifis = new ArrayList<WiFiData>();
    /**
     * Static, so it is shared by all instances and kept after this presenter is released; it holds
     * the one wifi staged for editing.
     */
    public static List<WiFiData> addWifiList = new ArrayList<WiFiData>();
    /**
     * Static, and cleared on every redraw of the list.
     */
    public static List<Integer> mIndexLists = new ArrayList<Integer>();

    /**
     * 开启关闭wifi的类的内部实现，初始化该业务逻辑层
     *
     * @param context  上下文
     * @param view wifi列表页面的UI接口
     */
    public PositionToWifiPresenter(Context context, IPositionToWifiView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.trackerwifiget");
        intentFilter.addAction("com.teldalia.kt.trackerldpush");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * wifi定位打开时请求wifi列表
      */
    public void loadWifiList() {
        wearer = LoveSdk.getLoveSdk().currentWearer;
        if(wearer != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei)!= null){
            wifis = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).wifis;
        }
        // A cached list with at least one entry is shown directly; only when it is empty or absent
        // is the device asked, and the reply arrives as the trackerwifiget broadcast.
        if (wifis != null && wifis.size() >= 1){
            updateWifiView();
        }else if (wearer != null){
            SocketManager.addTrackerWifiGetPkg(wearer.imei);
        }
    }

    /**
     * 更新列表页面显示
     * 列表为空时：无数据显示，无法进入编辑页面
     * 列表非空时：手表或新添加的wifi列表显示
     */
    private void updateWifiView() {
        // The save button is shown only when there is a list to show; an empty list shows the hint
        // and hides the button.
        if (wifis != null && wifis.size() > 0) {
            view.updateWifiUI(View.VISIBLE, View.GONE, null);
            view.notifyAdapterDataChanged(wifis);
            view.updateRightViewTextUI(View.VISIBLE, context.getString(R.string.btn_save));
            mIndexLists.clear();
        } else {
            view.updateWifiUI(View.GONE, View.VISIBLE, context.getString(R.string.position_list_hint2));
            view.updateRightViewTextUI(View.GONE, null);
            mIndexLists.clear();
        }
    }

    /**
     * 打开编辑wifi信息页面
     */
    public void openEditWifi() {
        stageSelectedWifi();
        view.notify2PositionToEditActivity();
    }

    private void stageSelectedWifi() {
        // A new list object each time, so code that kept the previous list does not see it change;
        // it holds exactly the selected wifi and requires wifis to be non-empty.
        addWifiList = new ArrayList<WiFiData>();
        addWifiList.clear();
        addWifiList.add(wifis.get(selectedIndex));
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        view.notifyAdapterSetIndes(selectedIndex);
    }

    /*广播接收器*/
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            /*获取wifi定位广播*/
            if (action.equals("com.teldalia.kt.trackerwifiget")) {
                String status = intent.getStringExtra("status");
                // On success msg carries JSON that Gson parses into TrackerWifiGetRes; if parsing
                // fails, the previous list is kept. On failure msg is shown as the error.
                if ("0".equals(status)) {
                    String msg = intent.getStringExtra("msg");
                    Gson gson = new Gson();
                    try {
                        TrackerWifiGetRes res = gson.fromJson(msg, TrackerWifiGetRes.class);
                        wifis = res.data;
                    } catch (Exception e) {
                    }

                } else {
                    String msg = intent.getStringExtra("msg");
                    view.notifyToast(msg);
                }
                // Redraws in both cases, so a failed request still updates the empty state.
                updateWifiView();                           //更新wifi信息

            /*wifi定位推送广播*/
            } else if (action.equals("com.teldalia.kt.trackerldpush")) {
                // A push replaces the list only when the cached tracker data has entries;
                // otherwise the current list is redrawn unchanged.
                if(wearer != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei) != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).wifis!= null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).wifis.size() > 0){
                    wifis = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).wifis;
                }
                updateWifiView();
            }
        }
    };

    /**
     * 销毁业务逻辑层的广播接收器，上下文，接口引用
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
