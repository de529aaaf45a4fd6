/*
 * Presenter between the home screen and HomeModel: the constructor builds the model, refreshes the
 * wearer list, selects the current wearer and registers one broadcast receiver for connection and
 * push actions. Incoming broadcasts update the shared SDK singleton (current wearer, timestamp
 * map) or shared preferences. They then either call the view directly or ask the main view to
 * refresh through notifyMain. The model gets this presenter as its IHomeModel and reports back
 * through the overridden methods, which forward to the view. Call destroy() once, last: it
 * unregisters the receiver and nulls model, context and view, so any later call that touches them
 * throws NullPointerException.
 */
package com.teldalia.kt.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.TrackerData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.TauntResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.message.AdvMessage;
import com.teldalia.kt.message.SplashImgGetMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePresenter implements IHomeModel {

    /**
     * Name checked against the top activity, so wearer update and query broadcasts are acted on
     * only while this screen is in front.
     */
    private String activityName;
    private Context context;
    private IHomeView view;
    private IMainView mainView;
    private HomeModel model;
    /** 已选中过当前设备的设备列表：登录后的列表只选一次 */
    private static TrackerData selectedData;

    public HomePresenter(Context ctx, String activityName, IHomeView view, IMainView mainView){
        this.activityName = activityName;
        this.context = ctx;
        this.view = view;
        this.mainView = mainView;
        // The model must exist before the next two calls, since both use it (selectCurrentWearer
        // reaches it through queryWearerData).
        this.model = new HomeModel(ctx, this);

        model.updateWearers();
        selectCurrentWearer();

        registerActions();
        // Advert request sent once per presenter; its result is not read here.
        new KtAction(ctx, null, new AdvMessage(ctx)).sendMessage(false, null);
    }

    /**
     * A single receiver handles every action below; onReceive dispatches by action string.
     */
    private void registerActions(){
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("com.teldalia.kt.connect");
        homeFilter.addAction("com.teldalia.kt.wearerparaset");
        homeFilter.addAction("com.teldalia.kt.wearerupdate");
        homeFilter.addAction("com.teldalia.kt.wearerquery");
        homeFilter.addAction("com.teldalia.kt.advget");
        homeFilter.addAction("com.teldalia.kt.trackerldpush");
        homeFilter.addAction("com.teldalia.kt.alertareaget");
        homeFilter.addAction("com.teldalia.kt.wearerparaset");
        homeFilter.addAction("com.teldalia.kt.audiomsgpush");//通知收到新的语音留言
        homeFilter.addAction("com.teldalia.kt.hideadvview");
        homeFilter.addAction("com.teldalia.kt.showadvview");
        homeFilter.addAction("com.teldalia.kt.trackerwishes");

        homeFilter.addAction("com.teldalia.kt.storystatus");
        homeFilter.addAction("com.teldalia.kt.sm02listget");

        homeFilter.addAction("com.teldalia.kt.pimsgpush");//用户拍照上传广播通知
        homeFilter.addAction("com.teldalia.kt.rvmsgpush");
        homeFilter.addAction("com.teldalia.kt.vfmsgpush");
        homeFilter.addAction("com.teldalia.kt.x2tauntquery");//查询挑战信息推送广播

        try {
            // From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it; older versions use the default registration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this.receiver, homeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this.receiver, homeFilter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示当前设备的手机号码提示
     *
     * @param showOrNot   true 使用用户号码提示，false 使用设备号码提示
     */
    public void showWearerHint(boolean showOrNot) {

        // Precondition: a current wearer must be set, or reading its name throws
        // NullPointerException.
        Wearer wearer = LoveSdk.getLoveSdk().currentWearer;
        String name = wearer.name;

        // The device-number hint is the default and is swapped for the user-number hint when
        // showOrNot is true; the wearer name fills the format placeholder in either case.
        String text = String.format(context.getString(R.string.add_tracker_mobile_hint), name);
        if(showOrNot){
            text = String.format(context.getString(R.string.add_user_mobile_hint), name);
        }

        view.showHint(text, wearer);
    }

    public void refreshWearerState(){
        // Each flag is a one-shot request: it is cleared only after its work is done.
        if (LoveSdk.getLoveSdk().loggedOutFlag) {
            model.updateWearers();
            LoveSdk.getLoveSdk().loggedOutFlag = false;
        }

        if (LoveSdk.getLoveSdk().alertEnabledFlag) {
            if (LoveSdk.getLoveSdk().getWearers() == null) {
                // Returning here leaves alertEnabledFlag set, so the next call retries once a
                // wearer list exists.
                return;
            }

            if (LoveSdk.getLoveSdk().getWearers().size() > 0) {
                // Selects the last wearer, e.g. with three wearers index 2 becomes current and is
                // queried at position 2.
                LoveSdk.getLoveSdk().currentWearer = LoveSdk.getLoveSdk().getWearers().get(LoveSdk.getLoveSdk().getWearers().size() - 1);
                view.showDeviceInfo(LoveSdk.getLoveSdk().currentWearer.getWearerName(),
                        LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().currentWearer.imei).toLowerCase());

                queryWearerData(LoveSdk.getLoveSdk().currentWearer.imei, LoveSdk.getLoveSdk().getWearers().size() - 1);

                // Runs 100 ms later on the calling thread's looper and re-reads trackerData then,
                // scrolling to its last wearer or to 0 if there is no list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().trackerData.mWearers != null) {
                            view.scrollToPosition(LoveSdk.getLoveSdk().trackerData.mWearers.size() - 1);
                        } else {
                            view.scrollToPosition(0);
                        }
                    }
                }, 100);
            } else {
                // Empty list: no current wearer, so a placeholder name and model are shown
                // instead.
                LoveSdk.getLoveSdk().currentWearer = null;
                String text = context.getString(R.string.tracker_text);
                view.showDeviceInfo(text, "\u8bbe\u5907\u578b\u53f7");
            }

            model.updateWearers();
            LoveSdk.getLoveSdk().alertEnabledFlag = false;
        }
    }

    public void checkBluetoothLe() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

        }
    }

    public void loadData(){
        model.updateHeadImage();
    }

    public void destroy(){
        // Detach the model before dropping it, and unregister while context is still set; a second
        // call would throw on the null model.
        model.detach();
        model = null;
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
        mainView = null;
    }

    public void queryWearerData(String imei, int position){
        // Remembers which tracker list has already had a selection, so selectCurrentWearer will
        // not query it again.
        selectedData = LoveSdk.getLoveSdk().trackerData;
        model.selectWearer(imei, position);
    }

    /**
     * 登录后首页拿到设备列表时选中当前设备（查询心愿、设备信息、吐槽），每个列表一次
     */
    private void selectCurrentWearer() {
        Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // Queries only when connected and when trackerData is a different object from the one last
        // selected; the check compares references, so a new list instance with equal content still
        // triggers a query. If the wearer is not in the list, indexOf passes -1 as the position.
        if (wearer != null && SocketManager.isConnected.get() && selectedData != LoveSdk.getLoveSdk().trackerData) {
            queryWearerData(wearer.imei, LoveSdk.getLoveSdk().getWearers().indexOf(wearer));
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if ("com.teldalia.kt.connect".equals(action)) {
                // An empty stored value falls back to "1" before parsing; a non-numeric value
                // would make parseInt throw NumberFormatException.
                String source = Utils.getStringSharedPreferences(arg0, "source", SocketManager.loginMethod);

                if (TextUtils.isEmpty(source)) {
                    source = "1";
                }

                LoveAroundApp.setLoginType(Integer.parseInt(source));
                Log.e("splash", "sucess" + LoveSdk.getLoveSdk().getUuid());
                // On connect, requests the splash image and then tells the view the connection is
                // up.
                new KtAction(arg0, null, new SplashImgGetMessage(arg0)).sendMessage(false, null);
                view.onConnected();
            } else if (action.equals("com.teldalia.kt.wearerupdate")) {
                // Only a successful update ("0"), and only while this screen is on top, queues
                // another wearer query packet.
                if ("0".equals(intent.getStringExtra("status"))) {
                    if (ActivityTaskUtil.isTopActivity(arg0, activityName))
                        SocketManager.addWearerQueryPkg();
                }
            } else if (action.equals("com.teldalia.kt.wearerquery")) {
                // Re-points currentWearer to the matching entry of the refreshed list by IMEI, so
                // it refers to the new object rather than the old one. The loop does not break, so
                // the last match wins.
                if ("0".equals(intent.getStringExtra("status")) && LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().currentWearer != null && LoveSdk.getLoveSdk().trackerData.mWearers != null && LoveSdk.getLoveSdk().trackerData.mWearers.size() > 0) {
                    for (int i = 0; i < LoveSdk.getLoveSdk().getWearers().size(); i++) {
                        if (LoveSdk.getLoveSdk().getCurrentWearer().imei != null && LoveSdk.getLoveSdk().getCurrentWearer().imei.equals(LoveSdk.getLoveSdk().getWearers().get(i).imei)) {
                            LoveSdk.getLoveSdk().currentWearer = LoveSdk.getLoveSdk().getWearers().get(i);
                        }
                    }
                }

                // Runs whatever the status, so a failed query still refreshes the model and may
                // still select the current wearer.
                model.updateWearers();
                if (ActivityTaskUtil.isTopActivity(arg0, activityName)) {
                    selectCurrentWearer();
                }
                checkBluetoothLe();
            } else if (action.equals("com.teldalia.kt.advget")) {
                view.showAdverts(LoveAroundApp.mAdvList);
            } else if (action.equals("com.teldalia.kt.hideadvview") || action.equals("com.teldalia.kt.showadvview")) {
                // One branch serves both actions: true for show, false for hide.
                view.showAdvView(action.equals("com.teldalia.kt.showadvview"));
            } else if (action.equals("com.teldalia.kt.trackerldpush") || action.equals("com.teldalia.kt.alertareaget")) {
                notifyMain();
            } else if (action.equals("com.teldalia.kt.wearerparaset")) {
                // Parameter-set results are handled only for a successful status while
                // MainActivity is on top.
                if (arg0 == null || !ActivityTaskUtil.isTopActivity(arg0, "MainActivity")
                        || !"0".equals(intent.getStringExtra("status"))) {
                    return;
                }

                String rspMsg = intent.getStringExtra("msg");
                // The main screen refreshes only when the message contains this substring,
                // compared lower-cased.
                if (!TextUtils.isEmpty(rspMsg) && rspMsg.toLowerCase().indexOf("bdjc") != -1) {
                    notifyMain();
                }

                return;
            } else if (action.equals("com.teldalia.kt.audiomsgpush")) {
                notifyMain();
            }else if (action.equals("com.teldalia.kt.pimsgpush")){
                notifyMain();
            }else if (action.equals("com.teldalia.kt.rvmsgpush")){
                notifyMain();
            }else if (action.equals("com.teldalia.kt.vfmsgpush")){
                notifyMain();
            } else if(action.equals("com.teldalia.kt.trackerwishes")){

                notifyMain();
            } else if(action.equals("com.teldalia.kt.storystatus")){
                //保存故事状态
                Utils.setSharedPreferencesAll(arg0, new String[]{intent.getStringExtra("status"), intent.getStringExtra("msg")}, new String[]{"key_story_status", "key_story_massage"}, 0);
            } else if (action.equals("com.teldalia.kt.x2tauntquery")) {
                // Taunt query results are ignored unless MainActivity is on top.
                if (!ActivityTaskUtil.isTopActivity(arg0, "MainActivity")) {
                    return;
                }

                //查询挑战信息推送成功
                String rspMsg = intent.getStringExtra("msg");
                if (intent.getStringExtra("status").equals("0")) {
                    JSONObject object = null;
                    try {
                        // The msg extra is parsed as JSON whose "data" field is an array, which
                        // Gson turns into TauntResponseData items. Any parse failure drops the
                        // broadcast without a refresh.
                        object = new JSONObject(rspMsg);
                        JSONArray jsonArray = new JSONArray(object.get("data").toString());
                        List<TauntResponseData> dataList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<TauntResponseData>>() {
                        }.getType());
                        if (dataList != null && dataList.size() > 0) {
                            // Only the first item counts: its creator with the first character
                            // removed is the key, e.g. "u42" gives "42", and its id is the value.
                            LoveSdk.getLoveSdk().timestampMap.put(dataList.get(0).getCreateUser().substring(1), dataList.get(0).getId());
                            notifyMain();
                        }
                    } catch (Exception e) {
                        e.getCause();
                    }
                }
            }
        }
    };

    /**
     * Callbacks from HomeModel pass through unchanged to the view.
     */
    @Override
    public void showDeviceInfo(String wearerName, String wearerModel){
        view.showDeviceInfo(wearerName, wearerModel);
    }

    @Override
    public void showSelected(List<Integer> imageDrawables, List<Integer> imageDrawableNames) {
        view.showSelected(imageDrawables, imageDrawableNames);
    }

    @Override
    public void showPending(List<Integer> imageDrawables, List<Integer> imageDrawableNames) {
        view.showPending(imageDrawables, imageDrawableNames);
    }

    @Override
    public void showHistory(List<Integer> imageDrawables, List<Integer> imageDrawableNames) {
        view.showHistory(imageDrawables, imageDrawableNames);
    }

    /**
     * The one route by which broadcasts and the model ask the main screen to refresh.
     */
    @Override
    public void notifyMain(){
        mainView.refreshMain();
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        view.showAvatar(bitmap);
    }

    @Override
    public void showIndex(int selectedIndex){
        view.showIndex(selectedIndex);
    }

    public int getCurrentIndex(){
        return model.getSelectedIndex();
    }

    public HashMap<String, List<Integer>> getIdMap(){
        return model.getFunctionTitlesByImei();
    }
}
