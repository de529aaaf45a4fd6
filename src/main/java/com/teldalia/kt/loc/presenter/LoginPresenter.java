/*
 * Runs the login flow for a login view and reports back through ILoginView. login checks the
 * input, stores the credentials under SocketManager.loginMethod and starts LoveSdk.login. A
 * handler restarts the socket if no connection exists 30 seconds later. Broadcasts carry the
 * results: status "0" records the login type, errors wipe the stored password, and "E105" can hand
 * over to old-user registration, whose result retries login through onActionResult. A successful
 * wearer query opens the main screen, and release stops the handler and unregisters the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.action.OldRegisterAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ILoginView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Encrypt;
import com.teldalia.kt.utils.OauthPassword;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.Utils;

import java.util.List;

/**
 * Login Presenter - MVP 架构中的 Presenter 层
 * 封装登录业务逻辑，接收 View 事件回调，通过 ILoginView 回调 UI
 */
public class LoginPresenter {

    /**
     * The receiver and handler use context and view, which release clears after removing pending
     * messages.
     */
    private Context context;
    private Activity activity;
    private ILoginView view;

    // Handler 消息常量
    public static final int CLOSE_SOCKET = 1001;
    public static final int OPEN_SOCKET = 1002;

    // 登录来源类型常量
    public static final String TYPE_MOBILE = "6";  // 手机登录
    public static final String TYPE_DF = "1";
    public static final String TYPE_WX = "2";
    public static final String TYPE_QQ = "3";
    public static final String TYPE_WB = "4";

    // 老用户注册相关字段
    private String account = "";
    /**
     * Set through setAccount and setSourceType. While either is empty, an E105 status falls into
     * the generic error branch instead of starting old-user registration.
     */
    private String sourceType = "";

    /**
     * BroadcastReceiver 处理登录连接响应和手表查询响应
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.teldalia.kt.connect")) {
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // Stores false under key_kot, then reads source back. saveCredentials stores an
                // empty source for plain logins, so those get login type "1"; old-user
                // registrations store sourceType instead. parseInt throws if the stored source is
                // not numeric.
                if ("0".equals(status)) {
                    // 登录成功
                    view.notifyDisDialog();
                    Utils.setSharedPreferencesAll(context, false,
                            "key_kot", SocketManager.loginMethod);

                    String source = Utils.getStringSharedPreferences(context, "source", SocketManager.loginMethod);
                    String loginType = TextUtils.isEmpty(source) ? "1" : source;
                    LoveAroundApp.setLoginType(Integer.parseInt(loginType));

                    // 登录成功后保存退出标记状态
                    PreferenceUtil.setExitState(context, false);

                } else if ("E108".equals(status)) {
                    // 密码错误
                    view.notifyDisDialog();
                    // Clears SocketManager.enableConn, keeps the typed name and blanks both stored
                    // password entries, so the next auto-fill has no password.
                    SocketManager.enableConn = false;
                    String[] datas = {view.getEditName(), "", ""};
                    String[] keys = {"key_nameex",
                            "password", "socket_pass"};
                    Utils.setSharedPreferencesAll(context, datas, keys, SocketManager.loginMethod);
                    view.updateEditPassW("");
                    view.notifyToast(context.getString(R.string.login_pwd_err));

                } else if ("E105".equals(status) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(sourceType)) {
                    // 老用户，需要重新注册
                    SocketManager.enableConn = false;
                    // The registration password is derived from the account alone. onActionResult
                    // recomputes the same value when an OldRegisterAction result arrives.
                    String pass = OauthPassword.getMD5Psw(account);
                    view.notifyOldRegisterAction(account, pass, sourceType);

                } else {
                    // 其他错误
                    view.notifyDisDialog();
                    // Same clean-up as the wrong-password branch, but the server's msg is shown as
                    // given.
                    SocketManager.enableConn = false;
                    String[] datas = {view.getEditName(), "", ""};
                    String[] keys = {"key_nameex",
                            "password", "socket_pass"};
                    Utils.setSharedPreferencesAll(context, datas, keys, SocketManager.loginMethod);
                    view.updateEditPassW("");
                    view.notifyToast(msg);
                }
            } else if ("com.teldalia.kt.wearerquery".equals(intent.getAction())) {
                String status = intent.getStringExtra("status");
                // Only status "0" is acted on; other wearer-query statuses are ignored here.
                if ("0".equals(status)) {
                    // 手表查询成功，跳转主界面
                    view.notifyToast(context.getString(R.string.login_success));
                    view.notifyGoMainActivity();
                }
            }
        }
    };

    /**
     * 登录超时仍未连接时重启 socket 连接
     */
    private Handler socketHandler = new Handler() {
        // Each step rechecks SocketManager.isConnected, so a connection made in the meantime
        // cancels the restart. CLOSE_SOCKET stops the socket service and schedules OPEN_SOCKET,
        // which calls login again.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_SOCKET:
                    if (!SocketManager.isConnected.get()) {
                        SocketUtils.stopSocketService(context);
                        socketHandler.sendEmptyMessageDelayed(OPEN_SOCKET, 1000);
                    }
                    break;
                case OPEN_SOCKET:
                    if (!SocketManager.isConnected.get()) {
                        LoveSdk.getLoveSdk().login("", SocketManager.loginMethod);
                    }
                    break;
            }
        }
    };

    /**
     * 构造函数
     * @param context 上下文
     * @param activity 宿主 Activity
     * @param view 登录视图接口
     */
    public LoginPresenter(Context context, Activity activity, ILoginView view) {
        // The receiver is registered at once, so every instance needs a matching release.
        this.context = context;
        this.activity = activity;
        this.view = view;
        registerReceivers();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.connect");
        filter.addAction("com.teldalia.kt.wearerquery");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(loginReceiver, filter);
        }
    }

    /**
     * 加载已保存的账号密码，自动填充登录框
     */
    public void loadSavedAccount() {
        // Auto-fill runs only when isSourceSet() is false and a saved name exists; the selection
        // calls then place the cursor.
        if (!LoveSdk.getLoveSdk().isSourceSet()) {
            String name = Utils.getStringSharedPreferences(context,
                    "key_nameex", SocketManager.loginMethod);
            if (name != null && name.length() > 0) {
                view.updateEditName(name);
                String pass = Utils.getStringSharedPreferences(context,
                        "password", SocketManager.loginMethod);
                if (pass != null && pass.length() > 0) {
                    // The stored value passes through DES.crypt in ENCODE mode, the reverse of the
                    // DECODE mode used by saveCredentials. If an Error is thrown,
                    // Encrypt.decryptPwd is used instead, matching the Encrypt.encryptPwd fallback
                    // on save.
                    try {
                        pass = new DES().crypt(pass, "ENCODE", DES.getCodeKey());
                    } catch (Error e) {
                        pass = Encrypt.decryptPwd(pass);
                    }
                }
                // Runs even without a saved password, passing the empty or null value as read.
                view.updateEditPassW(pass);
                view.updateEditPassWSelection();
            }
            view.updateEditNameSelection();
        }
    }

    /**
     * 注册按钮点击事件
     */
    public void onRegisterClick() {
        view.notifyGo2RegisterActivity();
    }

    /**
     * 忘记密码按钮点击事件
     */
    public void onForgetClick() {
        view.notifyGo2ForgetPassWordActivity();
    }

    /**
     * 执行登录操作
     * @param name 用户名
     * @param pass 密码
     */
    public void login(String name, String pass) {
        // name and pass must be non-null, since only their lengths are tested. The first failing
        // check shows its hint.
        if (name.length() <= 0) {
            view.notifyToast(context.getString(R.string.login_name_hint));
        } else if (pass.length() <= 0) {
            view.notifyToast(context.getString(R.string.login_pass_hint));
        } else {
            if (!SocketUtils.hasNetwork(context)) {
                view.notifyToast(context.getString(R.string.err_network));
            } else {
                // Credentials are saved before login starts. The CLOSE_SOCKET message 30 s later
                // restarts the socket if no connection is up.
                view.notifyShowCustomProgressDialog();
                saveCredentials(name, pass);
                LoveSdk.getLoveSdk().login("", SocketManager.loginMethod);
                socketHandler.sendEmptyMessageDelayed(CLOSE_SOCKET, 30 * 1000);
            }
        }
    }

    /**
     * 保存登录凭证到SharedPreferences
     */
    private void saveCredentials(String name, String pass) {
        try {
            // Re-decodes the default-charset bytes as UTF-8. On Android the default charset is
            // UTF-8, so the text comes back unchanged.
            String nameNormal = new String(name.getBytes(), "UTF-8");
            String tempPass;
            try {
                tempPass = new DES().crypt(pass, "DECODE", DES.getCodeKey());
            } catch (Error e) {
                tempPass = Encrypt.encryptPwd(pass);
            }
            // The same transformed value goes to both password and socket_pass.
            String[] datas = {nameNormal, tempPass, tempPass};
            String[] keys = {"key_nameex",
                    "password", "socket_pass"};
            Utils.setSharedPreferencesAll(context, datas, keys, SocketManager.loginMethod);

            // 设置空的source
            String[] datas1 = {""};
            String[] keys1 = {"source"};
            Utils.setSharedPreferencesAll(context, datas1, keys1, SocketManager.loginMethod);
        } catch (Exception e) {
            // 静默处理
        }
    }

    /**
     * 保存账号及来源信息
     */
    private void saveAccountSource(String name, String source) {
        String nameNormal = new DES().crypt(name, "DECODE", DES.getCodeKey());
        String[] datas = {nameNormal, source};
        String[] keys = {"key_nameex", "source"};
        Utils.setSharedPreferencesAll(context, datas, keys, SocketManager.loginMethod);
    }

    /**
     * 老用户注册结果回调处理
     * @param action KtAction 结果
     */
    public void onActionResult(KtAction action) {
        // Handles only OldRegisterAction. It stores the account, sourceType and the
        // DES-transformed MD5 password (Encrypt fallback), then retries login, whose result
        // reaches loginReceiver again. Since source is now non-empty, a later success takes its
        // login type from sourceType.
        if (action instanceof OldRegisterAction) {
            String passWord;
            try {
                passWord = new DES().crypt(OauthPassword.getMD5Psw(account), "DECODE", DES.getCodeKey());
            } catch (Error e) {
                passWord = Encrypt.encryptPwd(OauthPassword.getMD5Psw(account));
            }
            String[] datas = {account, sourceType, passWord, passWord};
            String[] keys = {"key_nameex", "source",
                    "password", "socket_pass"};
            Utils.setSharedPreferencesAll(context, datas, keys, SocketManager.loginMethod);
            LoveSdk.getLoveSdk().login("", SocketManager.loginMethod);
        }
    }

    /**
     * 检查指定应用的包名
     * @param packageName 应用包名
     * @return 是否安装
     */
    public boolean isPackageInstalled(String packageName) {
        // Scans every installed package for an exact name match. Any Throwable from the lookup
        // returns false.
        try {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (packageName.equals(pn)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.getCause();
            return false;
        }
        return false;
    }

    // ---- 老用户注册相关字段 setter ----

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Pending socket messages are removed first, so none runs after context is cleared. A
        // second call throws because context is then null.
        socketHandler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(loginReceiver);
        context = null;
        view = null;
    }
}
