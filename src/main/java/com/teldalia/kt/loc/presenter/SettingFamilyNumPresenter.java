/*
 * Keeps a wearer's family phone numbers in step between the screen and the device connection.
 * loadFamilyNumbers sends a query over the socket and shows any cached list at once. A broadcast
 * receiver, registered in the constructor, handles the query reply, device pushes and the result
 * of a save. Query results are spread into an eight-slot map keyed 0–7 that the view renders, and
 * submitFamilyNumbers checks the edited map and queues a set packet. The wearer is captured in
 * loadFamilyNumbers, so that must run before a submit, and release must be called to unregister
 * the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingFamilyNumView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingFamilyNumPresenter {
    private Context context;
    private ISettingFamilyNumView view;
    private Wearer wearer;
    /**
     * Cached list for the current wearer, read from the SDK's per-IMEI map, so it may be null
     * until the device has answered a query.
     */
    public List<FamilyNumber> familyNumbers = new ArrayList<>();
    /**
     * Numbers built by the last submit, each tagged with its 1-based slot position.
     */
    public List<FamilyNumber> newFamilyNumbers = new ArrayList<>();

    /**
     * Slot index to mobile number as handed to the view, always refilled with keys 0–7 before use.
     */
    private Map<Integer, String> numberMap = new HashMap<>();

    public SettingFamilyNumPresenter(Context context, ISettingFamilyNumView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public void loadFamilyNumbers() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            // The query goes out first; its reply arrives later as a familynumberquery broadcast
            // and triggers a second refresh.
            SocketManager.addFamilyNumbersQueryPkg(wearer.imei);
            familyNumbers = LoveSdk.getLoveSdk().familyNumberMap.get(wearer.imei);
            if (familyNumbers != null) {
                // Passing status "0" reuses the success path, so cached numbers appear before the
                // device replies.
                handleQueryResult("0", "");
            }
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.familynumberquery");
        intentFilter.addAction("com.teldalia.kt.familynumberpush");
        intentFilter.addAction("com.teldalia.kt.familynumberset");
        // Android 13 and later require an export flag, and NOT_EXPORTED keeps these in-app
        // broadcasts private.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(queryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);// 接收查询指令回复信息
        } else {
            context.registerReceiver(queryReceiver, intentFilter);// 接收查询指令回复信息
        }
    }

    BroadcastReceiver queryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.familynumberquery")) {
                String msg = intent.getStringExtra("msg");
                String status = intent.getStringExtra("status");
                handleQueryResult(status, msg);
            }else if(action.equals("com.teldalia.kt.familynumberpush")){
                String msg = intent.getStringExtra("msg");
                String status = intent.getStringExtra("status");
                // Push failures get an empty message, so the view is handed an empty toast text
                // rather than the pushed msg.
                handleQueryResult(status, "");
            }else if(action.equals("com.teldalia.kt.familynumberset")){
                // Any set reply ends the waiting dialog that sendFamilyNumbers opened, so it is
                // dismissed before the status is checked.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if("0".equals(status)){
                    view.notifyToBack();// finish
                    if (TextUtils.isEmpty(msg)){
                        msg = context.getString(R.string.setting_success);
                    }
                    view.notifyToast(msg);
                }else {
                    if (Utils.isNotOnLine(status)) {
                        // The offline message names the wearer, which relies on wearer having been
                        // set by loadFamilyNumbers.
                        msg = String.format(context.getString(R.string.not_online),wearer.getWearerName());
                        view.notifyToast(msg);
                    }else {
                        if (!TextUtils.isEmpty(msg)){
                            view.notifyToast(msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Status "0" rereads the SDK cache rather than parsing msg, so the broadcast only signals that
     * fresh data is stored.
     */
    private void handleQueryResult(String status,String msg){
        if ("0".equals(status)){
            if (wearer != null && LoveSdk.getLoveSdk().familyNumberMap != null){
                familyNumbers = LoveSdk.getLoveSdk().familyNumberMap.get(wearer.imei);
                numberMap.clear();
                for (int i = 0; i < 8; i++) {// 0 - 7八个家庭号码，默认空字符串
                    numberMap.put(i, "");
                }
                // The view is told only when at least one number exists, so an empty list leaves
                // the previous display as it was.
                if (familyNumbers != null && familyNumbers.size() > 0) {
                    for (int i = 0; i < familyNumbers.size(); i++) {// 把实际存在的号码保存进去
                        numberMap.put(i, familyNumbers.get(i).mobile);
                    }
                    view.notifyAdapterDataChanged(numberMap);
                }
            }
        }else {
            view.notifyToast(msg);
        }
    }

    public void submitFamilyNumbers(Map<Integer, String> numberMap) {
        sendFamilyNumbers(numberMap);
    }

    /**
     * Expects keys 0 to size-1, since entries are fetched by index from 0 up to size.
     */
    private void sendFamilyNumbers(Map<Integer, String> numberList) {
        if (SocketUtils.hasNetwork(context)) {
            newFamilyNumbers = new ArrayList<>();
            newFamilyNumbers.clear();
            // 验证
            for (int i = 0; i < numberList.size(); i++) {
                // A non-empty entry shorter than two characters aborts the whole submit with a
                // hint, and nothing is sent.
                if (numberList.get(i) != null && !numberList.get(i).toString().equals("") && numberList.get(i).toString().length() < 2) {
                    view.notifyToast(context.getString(R.string.set_familynum_new_num_hint));
                    return;
                }
            }

            for (int i = 0; i < numberList.size(); i++) {
                if (numberList.get(i) != null && !numberList.get(i).toString().equals("")) {
                    // Empty slots are skipped but keep their numbering, e.g.
                    // {0:"123",1:"",2:"456"} gives (1,"123") and (3,"456").
                    newFamilyNumbers.add(new FamilyNumber(i + 1, numberList.get(i)));
                }
            }
            if (wearer != null) {
                SocketManager.addFamilyNumbersSetPkg(wearer.imei, newFamilyNumbers);
                // The dialog stays up until the familynumberset broadcast dismisses it.
                view.notifyShowDialog(context.getString(R.string.setting));
            }
        } else {
            view.notifyToast(context.getString(R.string.err_network));
        }
    }

    public Wearer getWearer(){
        return wearer;
    }

    public void release(){
        // After this, no further query, push or set replies reach the presenter, and view calls
        // would meet null.
        context.unregisterReceiver(queryReceiver);
        context = null;
        view = null;
    }
}
