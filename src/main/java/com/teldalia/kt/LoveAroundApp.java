/*
 * Application subclass that, when the process starts, stores itself as the static instance and as
 * Utils.mContext. It then sets up paths, the app version, ActivityTaskUtil, LoveSdk's context and
 * the share platforms, so other classes can reach the app without being given a Context.
 */
package com.teldalia.kt;

import android.app.Application;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.message.AdvMessage;
import com.teldalia.kt.res.utils.UMShareUtil;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：启动时设置全局上下文、目录和 LoveSdk。
 */
public class LoveAroundApp extends Application {

    private static LoveAroundApp instance;

    /** 首页广告 */
    public static List<AdvMessage> mAdvList = new ArrayList<AdvMessage>();
    /** 用户手机号（用户信息接口返回） */
    public static String mUserMobile;
    /** 登录方式：1 账号，2 微信，3 QQ，4 微博 */
    private static int mLoginType = 1;

    public static LoveAroundApp getInstance() {
        return instance;
    }

    public static void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.mContext = this;
        Utils.initPaths(this);
        String version = Utils.getAppVersion(this);
        // Utils.mAppVersion keeps its earlier value when the version lookup returns null or an
        // empty string.
        if (!TextUtils.isEmpty(version)) {
            Utils.mAppVersion = version;
        }
        ActivityTaskUtil.init(this);
        LoveSdk.getLoveSdk().setContext(this);
        UMShareUtil.initPlatForm();
    }
}
