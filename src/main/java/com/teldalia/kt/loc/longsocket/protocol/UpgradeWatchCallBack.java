/*
 * Callback for an upgrade-check HTTP request. It parses the JSON response with Gson and compares
 * the current wearer's version code with the one returned. It stores the result, description,
 * version name and formatted publish time in the "upgrade_watch_info" preferences, then sends a
 * broadcast so listeners can reread them.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.UpgradeWatchBean;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class UpgradeWatchCallBack extends StringCallback {


    private Context context;
    private UpgradeWatchBean upgradeWatchBean;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public UpgradeWatchCallBack(Context context){
        this.context = context;
        // The preference file is opened once here, while a fresh editor is taken for each
        // response.
        preferences = context.getSharedPreferences("upgrade_watch_info", Context.MODE_PRIVATE);
    }
    @Override
    public void onError(Call call, Exception e) {

    }

    @Override
    public void onResponse(String response) {
        editor = preferences.edit();
        Gson gson = new Gson();
        try{
            upgradeWatchBean = gson.fromJson(response,UpgradeWatchBean.class);
            // If the current wearer has no entry in deviceModelMap, this line throws, and the
            // catch below skips both the write and the broadcast.
            String model = LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().getCurrentWearer().imei).toLowerCase();
            // Only a strictly lower local code sets needUpgrade: local 12 against server 13 gives
            // true, while 13 against 13 gives false.
            if( FunUtils.getSVerCode(LoveSdk.getLoveSdk().getCurrentWearer().imei) < upgradeWatchBean.getData().getVersionCode()){
                editor.putBoolean("needUpgrade", true);
                editor.putString("description", upgradeWatchBean.getData().getDescription());
                editor.putString("versionName", upgradeWatchBean.getData().getVersionName());
                editor.putString("publishedTime", Utils.getTimeFromSec(upgradeWatchBean.getData().getPublishedTime()));
                // commit writes synchronously, so the values are on disk before the broadcast
                // below reaches receivers.
                editor.commit();
            }else {//不需要升级
                editor.putBoolean("needUpgrade", false);
                editor.putString("description", upgradeWatchBean.getData().getDescription());
                editor.putString("versionName", upgradeWatchBean.getData().getVersionName());
                editor.putString("publishedTime", Utils.getTimeFromSec(upgradeWatchBean.getData().getPublishedTime()));
                editor.commit();
            }
            // Sent only after a successful parse and write, with empty extras; the data itself
            // travels through the preferences.
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.upgradewatch", context, "", "");
        }catch (Exception e){
        }
    }
}
