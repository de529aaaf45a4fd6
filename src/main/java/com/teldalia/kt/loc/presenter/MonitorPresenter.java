package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IMonitorView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

import java.util.List;

/**
 * 监听（手表回拨）：把回拨号码用 "bdjckq" 命令发给手表，手表随后静默回拨该号码。
 * The number must be one of the watch's family numbers when those are known; the last number
 * used is kept per watch under "key_monitor_phone_" + imei.
 */
public class MonitorPresenter {

    private Context context;
    private String activityName;
    private IMonitorView view;
    private Wearer wearer;
    private String imei;

    public MonitorPresenter(Context context, String activityName, IMonitorView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaset");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            // 只处理本手表的监听命令应答
            if (imei == null || !imei.equals(intent.getStringExtra("imei")) || msg == null || !msg.contains(LongSocketCmd.CMD_BDJC_KQ)) {
                return;
            }
            view.notifyDismissDialog();
            if (!ActivityTaskUtil.isTopActivity(context, activityName)) {
                return;
            }
            String status = intent.getStringExtra("status");
            if ("0".equals(status)) {
                view.notifyToast(context.getString(R.string.monitor_send_success));
                view.notifyToBack();
            } else if (Utils.isNotOnLine(status)) {
                view.notifyToast(String.format(context.getString(R.string.not_online), wearer.getWearerName()));
            } else {
                view.notifyToast(context.getString(R.string.operation_faild));
            }
        }
    };

    /**
     * @param extras 地图界面可带 "imei" 和 "phone"
     */
    public void restoreState(Bundle extras) {
        String phone = null;
        if (extras != null) {
            imei = extras.getString("imei");
            phone = extras.getString("phone");
        }
        if (imei == null && LoveSdk.getLoveSdk().getCurrentWearer() != null) {
            imei = LoveSdk.getLoveSdk().getCurrentWearer().imei;
        }
        wearer = LoveSdk.getLoveSdk().getWearerByImei(imei);
        if (wearer == null) {
            view.notifyToBack();
            return;
        }
        view.updateTvObject(wearer.getWearerName());
        if (TextUtils.isEmpty(phone)) {
            phone = Utils.getStringSharedPreferences(context, "key_monitor_phone_" + imei, SocketManager.loginMethod);
        }
        if (TextUtils.isEmpty(phone)) {
            phone = wearer.userMobile;
        }
        if (TextUtils.isEmpty(phone)) {
            view.updateTvPhoneHint(com.teldalia.kt.R.string.monitor_edit_hint);
        } else {
            view.updateTvPhoneUI(phone);
        }
    }

    public void sendPhoneChange(String phone) {
        if (wearer == null) {
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            view.notifyToast(context.getString(com.teldalia.kt.R.string.monitor_edit_hint));
            return;
        }
        if (!isFamilyNumber(phone)) {
            view.notifyShowMyDialog(context.getString(R.string.monitor_not_family_number), wearer);
            return;
        }
        Utils.setSharedPreferencesAll(context, phone, "key_monitor_phone_" + imei, SocketManager.loginMethod);
        view.notifyShowDialog(context.getString(R.string.is_sending));
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_BDJC_KQ, imei, "kt*bdjc*kq*" + imei + "*" + phone + "*");
    }

    /**
     * 家庭号码未查询过时不做限制
     */
    private boolean isFamilyNumber(String phone) {
        List<FamilyNumber> numbers = LoveSdk.getLoveSdk().familyNumberMap.get(imei);
        List<NewFamilyNumData> newNumbers = LoveSdk.getLoveSdk().newFamilyNumberMap.get(imei);
        if (numbers == null && newNumbers == null) {
            return true;
        }
        if (numbers != null) {
            for (FamilyNumber number : numbers) {
                if (phone.equals(number.mobile)) {
                    return true;
                }
            }
        }
        if (newNumbers != null) {
            for (NewFamilyNumData number : newNumbers) {
                if (phone.equals(number.mobile)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showPhoneDialog() {
        view.notifyShowMyWhatDialog(context.getString(R.string.monitor_phone_what));
    }

    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
