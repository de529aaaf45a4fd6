/*
 * Manages the list of the current wearer's home safe-zone alerts (type 1) and a delete mode for
 * it. loadAlerts reads the list from LoveSdk and resets the view to normal mode. toggleDeleteMode
 * switches modes, markForDelete hides rows and collects their ids, and deleteSelected sends those
 * ids to the server. alertReceiver removes confirmed deletions from local storage, asks the server
 * for the list again, and reloads when the query reply arrives.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.INewLocAlertSetHomeView;
import com.teldalia.kt.loc.longsocket.SocketManager;

import java.util.ArrayList;
import java.util.List;

public class NewLocAlertSetHomePresenter {

    private Wearer wearer;

    private List<NewLocalertData> alertList = new ArrayList<NewLocalertData>();
    /**
     * Ids marked in the current delete session; a new list is started whenever toggleDeleteMode
     * runs with a positive size.
     */
    private List<String> deletedIds = new ArrayList<String>();

    private boolean normalMode = true;

    private INewLocAlertSetHomeView alertView;
    private Context appContext;

    public NewLocAlertSetHomePresenter(Context mContext, INewLocAlertSetHomeView mView) {
        this.appContext = mContext;
        this.alertView = mView;
        registerAlertReceiver();
    }

    /**
     * Always returns the screen to normal mode with the right-hand text hidden, so it also serves
     * as the reset after a failed delete.
     */
    public void loadAlerts() {
        // 从本地获取
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        alertList = new ArrayList<NewLocalertData>();
        alertList.clear();
        if (wearer != null) {
            alertList = LoveSdk.getLoveSdk().getLocalertsByType(wearer.imei, 1);
        }

        alertView.updateAdapterData(alertList);
        alertView.nofityAdapterShowDelete(false);  // 显示edit
        normalMode = true;
        // 取消已经选择的选项
        alertView.notifyRightViewTextVisible(false);
    }

    BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.teldalia.kt.newlocalertquery")) {
                // 当前页面更新安全区域列表
                alertView.notifyDismissDialog();
                if ("0".equals(intent.getStringExtra("status"))) {
                    loadAlerts();
                }
            } else if (action.equals("com.teldalia.kt.newlocalertdeleted")) {
                // 删不删除都需要重新获取地址安全区域列表信息
                if ("0".equals(intent.getStringExtra("status"))) {
                    // 删除成功再刷安全区域
                    if (deletedIds != null && deletedIds.size() > 0) {
                        // Local records are removed only after the server confirms the deletion.
                        LoveSdk.getLoveSdk().removeLocalerts(deletedIds, wearer.imei);
                    }
                    SocketManager.addNewLocAlertQueryPkg();
                } else {
                    // A failed delete reloads from storage, which brings back the rows hidden by
                    // markForDelete.
                    alertView.notifyDismissDialog();
                    loadAlerts();
                }
            }

            String msg = intent.getStringExtra("msg");
            if (msg != null && msg != "") {
                alertView.notifyToast(msg);
            }
        }
    };

    private void registerAlertReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.newlocalertquery");
        filter.addAction("com.teldalia.kt.newlocalertdeleted");
        appContext.registerReceiver(alertReceiver, filter);
    }

    /**
     * 标记删除的安全区域
     */
    public void markForDelete(int position) {
        // Only the in-memory list and the view change here; storage is untouched until the delete
        // succeeds.
        deletedIds.add(alertList.get(position).id);
        alertList.remove(position);
        alertView.updateAdapterData(alertList);
    }

    /**
     * A size of 0 changes nothing. Entering delete mode passes true to show the delete controls.
     * Leaving it passes false and reloads the stored list, which drops any rows marked but not yet
     * sent.
     */
    public void toggleDeleteMode(int size) {
        if (size > 0) {
            deletedIds = new ArrayList<String>();
            deletedIds.clear();
            if (normalMode) {
                alertView.notifyRightViewTextVisible(true);
                alertView.nofityAdapterShowDelete(normalMode);  // 改变当前页面状态
            } else {
                alertView.notifyRightViewTextVisible(false);
                alertView.nofityAdapterShowDelete(normalMode);  // 改变当前页面状态
                if (wearer != null) {
                    alertList = LoveSdk.getLoveSdk().getLocalertsByType(wearer.imei, 1);
                    alertView.updateAdapterData(alertList);
                }
            }

            if (normalMode) {
                normalMode = false;
            } else {
                normalMode = true;
            }
        }
    }

    /**
     * With nothing marked, it leaves delete mode and shows a hint instead of sending. The
     * right-hand text is hidden in both cases.
     */
    public void deleteSelected() {
        if (deletedIds != null && deletedIds.size() > 0) {
            if (wearer != null && wearer.imei != null) {
                alertView.notifyShowDialog(appContext.getString(R.string.tips_network_waiting));
                SocketManager.addNewLocAlertDelPkg(deletedIds, wearer.imei, wearer.id);
            }
        } else {
            alertView.nofityAdapterShowDelete(false);
            normalMode = true;
            alertView.notifyToast(appContext.getString(R.string.new_localert_tv_hint6));
        }

        // 删除完后还原，显示“编辑”
        alertView.notifyRightViewTextVisible(false);
    }

    public Bundle buildEditBundle(int position) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        // The id of the row at position, which the info screen looks up in initFromBundle.
        bundle.putString("id", alertList != null ? alertList.get(position).id : null);

        return bundle;
    }

    public void release() {
        appContext.unregisterReceiver(alertReceiver);
        appContext = null;
        alertView = null;
    }
}
