/*
 * Drives the about screen: it checks for a newer app version, downloads and installs an update
 * package, opens a share dialog and builds a complaint page address. checkUpdate reads the
 * installed package info and sends its versionCode to the server. The JSON reply is parsed into
 * updateBean on the callback, and a message to the handler then updates the view or shows a toast
 * on the handler's thread. downloadApk reads the link from that updateBean, and MyFileCallBack
 * reports progress and outcome by broadcast, then checks the package's signatures before starting
 * the installer. release clears pending messages and drops the view, activity and context, so the
 * handler's null checks skip the view and toast afterwards.
 */
package com.teldalia.kt.loc.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.CheckUpdateBean;
import com.teldalia.kt.loc.inf.IAboutUsView;
import com.teldalia.kt.res.utils.UMShareUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OkHUtils;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

public class AboutUsPresenter {
    private static final String TAG = "AboutUsActivity";
    private IAboutUsView view;
    private Activity activity;
    private Context context;
    private CheckUpdateBean updateBean;
    /**
     * Message code that parseUpdate sends and the handler switches on; as a final field set to a
     * constant, it can serve as a case label.
     */
    private final int checkUpdateWhat = 1;

    public AboutUsPresenter(Activity activity, IAboutUsView view){
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
    }

    /**
     * Needs a live context, so it must run before release. Any failure looking up the package or
     * starting the request is only printed, and the view is left unchanged.
     */
    public void checkUpdate() {
        PackageManager manager;
        manager = context.getPackageManager();
        try {
            // Kept in a field so the handler can later show packageInfo.versionName in the
            // up-to-date toast.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            OkHUtils.checkUpdate(context, String.valueOf(packageInfo.versionCode), new CheckUpdateCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays null until checkUpdate reads it; while null, the toast shows an empty version string.
     */
    private PackageInfo packageInfo = null;

    /**
     * Receives the update-check reply; a request error is only logged, so the view gets no notice
     * when the check fails.
     */
    public class CheckUpdateCallBack extends StringCallback {
        @Override
        public void onResponse(Object response) {
            parseUpdate((String)response);
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.e(TAG, e.getMessage());
        }

        public void parseUpdate(String response) {
            Log.e(TAG, response);
            try {
                Gson gson = new Gson();
                // Parsing happens here, but the view is touched only from the handler. A parse
                // failure skips the message, so the view hears nothing.
                updateBean = gson.fromJson(response, CheckUpdateBean.class);
                handler.sendEmptyMessage(checkUpdateWhat);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter and handles messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case checkUpdateWhat:
                    // notifyCacheCleared goes to the view for every update-check message, before
                    // the result is examined.
                    if(null != view) view.notifyCacheCleared();
                    if (null != updateBean) {
                        // An isUpdate of 1 passes the server's desc text to the view; 0 shows a
                        // long toast with the current version name; any other value does nothing
                        // more.
                        if (1 == updateBean.getData().getIsUpdate()) {
                            if(null != view) view.notifyPathReady(updateBean.getData().getDesc());
                        } else if (0 == updateBean.getData().getIsUpdate()) {
                            if (null != context) {
                                String currentVersion = "";
                                if (packageInfo != null) {
                                    currentVersion = packageInfo.versionName; // 当前版本
                                }

                                Toast.makeText(context,
                                        String.format(context.getString(R.string.head_version), currentVersion),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Download callback for the update package: it throttles progress broadcasts and, once the
     * file arrives, checks it before launching the installer. All broadcasts use one action with a
     * status string: "2" with the progress value, "1" on error or signature mismatch, and "0" just
     * before the installer starts.
     */
    public class MyFileCallBack extends FileCallBack {

        /**
         * Set at construction time, so the first progress broadcast waits until more than a second
         * after the callback was created.
         */
        private long lastProgressTime = System.currentTimeMillis();

        public MyFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void onResponse(Object response) {
            File file = (File) response;
            installApk(file);// 安装应用
        }

        @Override
        public void inProgress (float v, long l) {
            long currentTime = System.currentTimeMillis();
            // Sends at most one broadcast per second. With calls at 400, 900 and 1500 ms after the
            // last send, only the 1500 ms call broadcasts, and it resets the clock.
            if (currentTime - lastProgressTime > 1000) {
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.appupdate", Utils.mContext, "2", v + "");
                lastProgressTime = currentTime;
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.appupdate", Utils.mContext, "1", "");
            Log.e(TAG, e.getMessage());
        }

        /**
         * 安装应用
         *
         * @param file 应用安装包
         */
        public void installApk(File file) {
            Log.e(TAG, file.getAbsolutePath());
            // A file whose signatures differ from the installed app's is deleted and reported as a
            // failure instead of being offered for install.
            if (!isSignedLikeInstalledApp(file)) {
                Log.e(TAG, "apk signature mismatch");
                file.delete();
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.appupdate", Utils.mContext, "1", "");
                return;
            }
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.appupdate", Utils.mContext, "0", "");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // NEW_TASK lets startActivity work even when Utils.mContext is not an activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            Utils.mContext.startActivity(intent);
        }

        /**
         * Returns true only when the archive carries at least one signature and its set of
         * signatures equals the installed package's set, order ignored. Any null part or exception
         * yields false. For example, an archive signed with A matches an installed app signed with
         * A, while an archive signed with A and B does not.
         */
        private boolean isSignedLikeInstalledApp(File file) {
            try {
                PackageManager pm = Utils.mContext.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(Utils.mContext.getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || archive.signatures.length == 0
                        || installed == null || installed.signatures == null) {
                    return false;
                }
                return new HashSet<>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<>(Arrays.asList(installed.signatures)));
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Opens the share dialog with the localized title, content and link, plus the share logo
     * image.
     */
    public void share(){
        UMShareUtil myShareUtil = new UMShareUtil(activity);
        UMImage umIamge = new UMImage(context, R.drawable.ic_share_logo);
        myShareUtil.openShare(context.getString(R.string.share_title_ins),context.getString(R.string.share_content_ins), context.getString(R.string.share_url), umIamge);

        myShareUtil.setMyDialogListener(
                new UMShareUtil.OnMySnsPostListener() {
                    @Override
                    public void doShare() {

                    }
                }
        );
    }

    /**
     * Builds the complaint page address from the device maker, model and OS release, the app
     * version and the bound devices. Keys of deviceModelMap go to imei, its values to tp, and the
     * settingStringMap entry for each key to ts, each comma-joined in map iteration order. For a
     * map {A=X, B=Y}, imei becomes "A,B" and tp becomes "X,Y". A missing or empty map sends the
     * text "null" for all three, and any exception returns the base address set at the start.
     */
    public String getComplainUrl(){
        String url = "http://faq.watchmaker.example/complain-mobile.html?os=android";
        try {
            String phoneType = "";
            String deviceType = "";
            String imei = "";
            if (LoveSdk.getLoveSdk().deviceModelMap != null && LoveSdk.getLoveSdk().deviceModelMap.size() > 0) {
                String imeistr = "";
                String typestr = "";
                String sourceStr = "";
                Iterator<Map.Entry<String, String>> ir = LoveSdk.getLoveSdk().deviceModelMap.entrySet().iterator();
                while (ir.hasNext()) {
                    Map.Entry<String, String> entry = ir.next();
                    imeistr += entry.getKey() + ",";
                    typestr += entry.getValue() + ",";
                    // A key missing from settingStringMap adds the word null through string
                    // concatenation.
                    sourceStr += LoveSdk.getLoveSdk().settingStringMap.get(entry.getKey()) + ",";
                }
                // Drops the trailing comma; the size check above guarantees at least one entry, so
                // each string is non-empty here.
                phoneType = typestr.substring(0, typestr.length() - 1);
                deviceType = sourceStr.substring(0, sourceStr.length() - 1);
                imei = imeistr.substring(0, imeistr.length() - 1);
            } else {
                phoneType = "null";
                deviceType = "null";
                imei = "null";
            }
            url = "http://faq.watchmaker.example/complain-mobile.html?os=android_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
            url += "&v=" + Utils.getAppVersion(context);
            url += "&tp=" + phoneType;
            url += "&ts=" + deviceType;
            url += "&imei=" + imei;
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Waits 100 ms on a handler of the calling thread before starting, and expects updateBean from
     * an earlier update check to hold the download link. The file is written as lovearound.apk
     * under Utils.PATH_ROOT and handed to MyFileCallBack.
     */
    public void downloadApk(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = updateBean.getData().getLink();
                OkHUtils.downLoadApk(context, url, new MyFileCallBack(Utils.PATH_ROOT, "lovearound.apk"));
            }
        }, 100);
    }

    /**
     * Removing queued messages stops a pending update result from reaching the view, and the
     * nulled fields make any later handler run skip the view and toast.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
        context = null;
        activity = null;
        view = null;
    }

}
