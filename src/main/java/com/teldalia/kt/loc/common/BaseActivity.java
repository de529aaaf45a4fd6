/*
 * Gives the app's screens shared behaviour to inherit. On creation it reports app start to the
 * push agent and registers one broadcast receiver for device, Bluetooth and alert actions; on
 * destroy it closes any progress dialog and unregisters that receiver. Resume and pause toggle the
 * static LoveAroundService.isActivityPager flag, and resume also asks the LoveSdk singleton to
 * send its connect message if needed. Most receiver branches act only when this activity is the
 * top activity, and then turn the intent extras into a dialog, toast or SDK notification. Back
 * handling, progress dialogs and wearer-info upload are helpers for subclasses, and the network
 * callbacks are empty hooks for them to override.
 */
package com.teldalia.kt.loc.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teldalia.kt.action.BindInfoAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseActivity extends Activity implements View.OnClickListener,NetTask.IHttpHandler{
    static final String TAG = "BaseActivity";
    /**
     * Holds the runtime subclass's simple name, not "BaseActivity", because getClass() resolves to
     * the concrete screen; finalize matches against it.
     */
    private String className = this.getClass().getSimpleName();
    /**
     * Static, so one collection is shared by every instance. A concurrent queue lets finalize
     * remove entries through its iterator while other threads read it via getActivitys.
     */
    private static final Collection<String> mActivitys = new ConcurrentLinkedQueue<String>(new ArrayList<String>());
    boolean isMoveToBG;
    /**
     * Mirrors window focus. The hit and watch notifications need it in addition to the
     * top-activity check, so they are held back while, for example, a dialog has focus.
     */
    boolean isFocus;
    /**
     * The progress dialog last created by showProgressDlg, or null after dismissProgressDlg has
     * run.
     */
    protected CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // The receiver is registered here and unregistered in onDestroy, so it stays live while
        // the activity is stopped in the background. That is why most branches first check that
        // this screen is the top activity.
        initReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared. When screen A opens screen B, A.onPause runs before
        // B.onResume, so the flag ends up true again rather than false.
        LoveAroundService.isActivityPager = true;
        LoveSdk.getLoveSdk().sendSmsConnectIfNeeded();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is gained and lost independently of resume and pause, so it is tracked separately
        // here.
        if(hasFocus){
            isFocus = true;
        }else{
            isFocus = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoveAroundService.isActivityPager = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed before the window goes away; dismissProgressDlg also copes with no
        // dialog being shown.
        dismissProgressDlg();
        unregisterReceiver(receiver);
    }

    /**
     * Does not call super, so the framework writes no view hierarchy state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    protected void setContentBackgroundResource(int resId){
        // android.R.id.content is the frame that holds the layout passed to setContentView, so the
        // background sits behind the whole screen content.
        findViewById(android.R.id.content).setBackgroundResource(resId);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "msg" extra carries an IMEI, which is handed to the force-logout dialog.
            if("com.teldalia.kt.kot".equals(action)){
                String imei = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    LoveSdk.getLoveSdk().showForceLogoutDialog(BaseActivity.this, imei);
                }
            } else if("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING".equals(action)){
                String title = intent.getStringExtra("deviceName");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    LoveSdk.getLoveSdk().notifyBleConnected(BaseActivity.this, title);
                }
            } else if("com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH".equals(action)){
                String title = intent.getStringExtra("deviceName");
                Log.i("BLES", "BaseActivityonReceive ACTION_BLE_CANNOT_FIND_WATCH == " + title);
                // Only this branch checks the device name for null before notifying.
                if(title!=null&&ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    LoveSdk.getLoveSdk().notifyBleCannotFind(BaseActivity.this, title);
                }
            } else if("com.teldalia.kt.ACTION_BLE_CONNECTED".equals(action)){
                String title = intent.getStringExtra("deviceName");
                // This branch has no top-activity check, so every live BaseActivity instance calls
                // notifyBleConnected.
                LoveSdk.getLoveSdk().notifyBleConnected(BaseActivity.this, title);
            } else if("com.teldalia.kt.ACTION_BLE_DISCONNECTED".equals(action)){
                String title = intent.getStringExtra("deviceName");
                Log.i("BLES", "BaseActivityonReceive ACTION_BLE_DISCONNECTED == " + title);
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    LoveSdk.getLoveSdk().notifyBleLost(BaseActivity.this, title);
                }
            } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the final STATE_OFF reaches the inner loop; intermediate states such as
                // STATE_TURNING_OFF pass through and do nothing.
                if(BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON) {
                    if(BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                        if(LoveSdk.getLoveSdk().getWearers()!= null && LoveSdk.getLoveSdk().trackerData != null) {
                            Collection<Wearer> wearers = LoveSdk.getLoveSdk().getWearers();
                            for(Wearer imei : wearers) {
                                // Only wearers whose "blueSwh" parameter reads exactly 2 are
                                // marked inactive; any other value leaves the wearer untouched.
                                if (LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(imei.imei, "blueSwh") == 2) {
                                    LoveSdk.getLoveSdk().markBleInactive(imei.imei);
                                }
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String mk = intent.getStringExtra("reason");
                // The system sends this broadcast with reason "homekey" when Home is pressed. The
                // application context is used because the broadcast concerns the app rather than
                // this screen.
                if (mk != null && mk.equals("homekey")) {
                    SendBroadcasts.sendBleRunBackground(getApplicationContext(), true);
                }
            } else if ("com.teldalia.kt.outofarea".equals(action)){
                String strImei = intent.getStringExtra("imei");
                String strImeiName = LoveSdk.getLoveSdk().getWearerNameByImei(strImei);
                String tracking = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    // If the alarm comes from the server, the "msg" text is shown as-is. Otherwise
                    // the text is built as the formatted out_of_areas string with the wearer name,
                    // then the tracking text, then out_of_areas2.
                    if (FunUtils.isAlarmByServer(strImei)) {
                        LoveSdk.getLoveSdk();
                        LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), tracking);
                    } else {
                        LoveSdk.getLoveSdk();
                        LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), String.format(context.getString(R.string.out_of_areas), strImeiName)
                                + tracking + context.getString(R.string.out_of_areas2));
                    }
                }
            } else if("com.teldalia.kt.positionnotify".equals(action)){
                String msg = intent.getStringExtra("msg");
                String imei = intent.getStringExtra("imei");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    LoveSdk.getLoveSdk();
                    // The message text comes first, followed by position_to_notify formatted with
                    // the raw IMEI rather than the wearer name.
                    LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), msg + String.format(context.getString(R.string.position_to_notify), imei));
                }
            } else if("com.teldalia.kt.hitnotify".equals(action)){
                String name = intent.getStringExtra("name");
                String watchs = intent.getStringExtra("imei");
                // A missing "level" extra defaults to 0 and is still passed on.
                int level = intent.getIntExtra("level",0);
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())&& isFocus){
                    LoveSdk.getLoveSdk().notifyHitLevel(BaseActivity.this, level, name, watchs);
                }
            } else if("com.teldalia.kt.powernotify".equals(action)){
                String name = intent.getStringExtra("name");
                // A missing "power" extra defaults to 0, which is forwarded as the battery level.
                int level = intent.getIntExtra("power",0);
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    LoveSdk.getLoveSdk().notifyPowerLow(BaseActivity.this, level, name);
                }
            } else if("com.teldalia.kt.watchnotify".equals(action)){
                Log.i(TAG, "BaseActivityonReceive ACTION_NOTIFY_WATCH");
                String name = intent.getStringExtra("name");
                String watchs = intent.getStringExtra("imei");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())&& isFocus){
                    LoveSdk.getLoveSdk().notifyWatchTakenOff(BaseActivity.this, name, watchs);
                }
            } else if("com.teldalia.kt.relogin".equals(action)){
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    Intent intent2 = new Intent();
                    intent2.setClassName(BaseActivity.this, "com.teldalia.kt.loc.activity.LoginActivity");
                    // With CLEAR_TOP, if LoginActivity is already in the task, every activity
                    // above it is finished and it comes to the front, rather than a second copy
                    // being stacked.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
            } else if("com.teldalia.kt.localertnotify".equals(action)){
                String type = intent.getStringExtra("status");
                String temp = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())){
                    // The status picks one of four message templates, "0" through "3", each
                    // formatted with the "msg" text; any other value shows nothing.
                    if(type.equals("0")){
                        LoveSdk.getLoveSdk();
                        LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), String.format(context.getString(R.string.localert_latetschool_notify), temp));
                    } else if(type.equals("1")){
                        LoveSdk.getLoveSdk();
                        LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), String.format(context.getString(R.string.localert_school_notify), temp));
                    } else if(type.equals("2")){
                        LoveSdk.getLoveSdk();
                        LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), String.format(context.getString(R.string.localert_latetohome_notify), temp));
                    } else if(type.equals("3")){
                        LoveSdk.getLoveSdk();
                        LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), String.format(context.getString(R.string.localert_home_notify), temp));
                    }
                }
            } else if("com.teldalia.kt.newlocalertnotify".equals(action)){
                String title = intent.getStringExtra("status");
                String message = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())) {
                    // Shows the "msg" text, a space, then the "status" text.
                    LoveSdk.getLoveSdk().showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), message + " " + title);
                }
            } else if("com.teldalia.kt.trackerblufriendspush".equals(action)){
                String message = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())) {
                    // Empty or missing messages produce no toast.
                    if (!TextUtils.isEmpty(message))
                        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } else if("com.teldalia.kt.wearerboundpush".equals(action)){
                String status = intent.getStringExtra("status");
                // There is no top-activity check here, so status "1" finishes every live
                // BaseActivity instance that receives it.
                if(status.equals("1")){
                    BaseActivity.this.finish();
                }
            } else if("com.teldalia.kt.newlocalertlogpush".equals(action)){
                String bindPhone = intent.getStringExtra("status");
                LoveSdk.getLoveSdk();
                // Shown without a top-activity check, so each live instance opens its own dialog
                // with the "status" text.
                LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), bindPhone);
            } else if("com.teldalia.kt.trackershutdownpush".equals(action)){
                String bindPhone = intent.getStringExtra("status");
                String imei = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())) {
                    LoveSdk.getLoveSdk();
                    // The wearer name looked up from the IMEI in "msg" is wrapped in double
                    // quotes, followed by the "status" text.
                    LoveSdk.showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), "\"" + LoveSdk.getLoveSdk().getWearerNameByImei(imei) + "\"" + bindPhone);
                }
            } else if ("com.teldalia.kt.x2alertmessage".equals(action)){
                String message = intent.getStringExtra("msg");
                if(ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())) {
                    LoveSdk.getLoveSdk().showNotifiDialog(BaseActivity.this, getString(R.string.title_warning), message);
                }
            }
        }
    };

    /**
     * Returns false only for an explicit intent whose component is in this app's package. Implicit
     * intents (null component) and components in other packages return true; for example, an
     * intent targeting another app's activity yields true.
     */
    public static boolean isMoveTaskToBack(Context context, Intent intent){
        if(intent.getComponent()!= null&&intent.getComponent().getPackageName().equals(context.getPackageName())){
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Subclasses return true from onBackEvent to consume the press; otherwise the default back
        // handling runs.
        if(!onBackEvent()){
            // If the framework's back handling throws, the activity is finished directly so that
            // Back still leaves the screen.
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                finish();
            }
        }
    }

    /**
     * Hook for subclasses; the default false lets the normal back behaviour run.
     */
    protected boolean onBackEvent(){
        return false;
    }

    /**
     * By default returns the btn_back string as the label for the previous screen; subclasses may
     * return something else.
     */
    protected String setLastActivityName(){
        return getString(R.string.btn_back);
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes only the first entry equal to this class's simple name, so if two instances of
        // the same screen were listed, one entry remains.
        super.finalize();
        Iterator<String> it = mActivitys.iterator();
        while(it.hasNext()){
            String activity = it.next();
            if (className.equals(activity)){
                it.remove();
                break;
            }
        }
    }

    /**
     * Returns the collection's toString form, for example "[MainActivity, MapActivity]".
     */
    public static String getActivitys(){
        return mActivitys.toString();
    }

    public int getTitleBarHeight(){
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void uploadWearInfoToServer(Wearer wearer){
        if(wearer!=null){
            // A per-wearer stored int keyed by "key_uploadinfo" plus the IMEI. Any value other
            // than 1, including the default 0, triggers a BindInfoAction with this activity as
            // both context and result handler.
            if(Utils.getIntSharedPreferences(Utils.mContext, "key_uploadinfo" + wearer.imei, 0, 0) !=1 ) {
                new BindInfoAction(this, wearer, this).sendMessage(false, "");
            }
        } else {
            // A null argument means every wearer the SDK knows; if the SDK has no wearer
            // collection, nothing is sent.
            Collection<Wearer> wearers = LoveSdk.getLoveSdk().getWearers();
            if(wearers!=null){
                for(Wearer wearer1 : wearers){
                    if(Utils.getIntSharedPreferences(Utils.mContext, "key_uploadinfo" + wearer1.imei, 0, 0) !=1) {
                        new BindInfoAction(this, wearer1, this).sendMessage(false, "");
                    }
                }
            }
        }
    }

    private  void initReceiver(){
        // Each action added here needs a matching branch in the receiver before it has any effect
        // on screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.kot");
        filter.addAction("com.teldalia.kt.trackershutdownpush");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.teldalia.kt.ACTION_BLE_CONNECTED");
        filter.addAction("com.teldalia.kt.ACTION_BLE_DISCONNECTED");
        filter.addAction("com.teldalia.kt.newlocalertlogpush");
        filter.addAction("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING");
        filter.addAction("com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH");
        filter.addAction("com.teldalia.kt.ACTION_BLE_RSSI_POSITIVE");
        filter.addAction("com.teldalia.kt.positionnotify");
        filter.addAction("com.teldalia.kt.outofarea");
        filter.addAction("com.teldalia.kt.hitnotify");
        filter.addAction("com.teldalia.kt.powernotify");
        filter.addAction("com.teldalia.kt.watchnotify");
        filter.addAction("com.teldalia.kt.relogin");
        filter.addAction("com.teldalia.kt.localertnotify");
        filter.addAction("com.teldalia.kt.newlocalertnotify");
        filter.addAction("com.teldalia.kt.trackerblufriendspush");
        filter.addAction("com.teldalia.kt.wearerboundpush");
       filter.addAction("com.teldalia.kt.x2alertmessage");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these custom actions. Protected system broadcasts such as ACTION_STATE_CHANGED still
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void showProgressDlg(String message){
        // Each call builds a fresh dialog with the refresh drawable and message and stores it in
        // the field, so that dismissProgressDlg and onDestroy can close it.
        dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal)
                .setMessage(message);

        dialog.show();
    }

    public void dismissProgressDlg(){
        // Can be called when no dialog exists or it is already hidden; afterwards the field is
        // always null.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void NoticeSuccess(KtAction action) {

    }

    @Override
    public void NoticeError(KtAction action, int error) {

    }

    @Override
    public void NoticeHttpError(KtAction action, int error) {

    }

    @Override
    public void NoticeUpDateSuccess(KtAction action) {

    }
}
