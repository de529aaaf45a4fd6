/*
 * Holds the app's broadcast action strings and static helpers that pack values into an Intent for
 * one action and deliver it inside the app. Every helper ends in the private sendInAppBroadcast,
 * which pins the Intent to the calling app's package before calling Context.sendBroadcast. The
 * generic sendBoastcasts overloads attach string extras only when they are non-empty, so receivers
 * must expect absent keys. The more specific notify, voice and BLE helpers either map their
 * arguments onto those overloads' fixed keys or write their own extras unconditionally. Only the
 * constants are kept as state; each call stands alone and needs a non-null Context.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.longsocket.SocketManager;

/**
 * 发送广播
 */
public class SendBroadcasts {
	
	/**
	 * Log tag used by the helpers below, equal to the simple class name "SendBroadcasts"; it is
	 * public and not final, so assigning it changes the tag for every later log line.
	 */
	public static String TAG = SendBroadcasts.class.getSimpleName();

    /***********************************
     *         监听网络变化以及Socket状态通道
     */
    /**
     * 通道定义-网络异常
     */
    public static final String ACTION_NET_ERR = "com.teldalia.kt.net_err";
    /**
     * 通道定义-网络变化
     */
    public static final String ACTION_NET_CHG = "com.teldalia.kt.CONNECTIVITY_CHANGE";
    /**
     * 通道定义-socket已连接通道
     */
    public static final String ACTION_SOCKET_CONNECTED = "com.teldalia.kt.socket.connected";
    /**
     * 通道定义-socket断开连接通道
     */
    public static final String ACTION_SOCKET_DISCONNECTED = "com.teldalia.kt.socket.disconnected";
    /**
     * 通道定义-socket重新连接通道
     */
    public static final String ACTION_LONG_SOCKET_CONTECT_SUCCESS = "com.teldalia.kt.longscoketcontectsuccess";

    /***********************************
     *          蓝牙监听通道
     **********************************/
    /**
     * 发送广播-可以扫描配对
     */
    public static final String ACTION_BLE_BE_SCANED = "com.teldalia.kt.ble_can_be_scaned";
    /**
     * 发送广播-前台启动服务以及循环查找手表是否在周围
     */
    public static final String ACTION_BLE_RUN_BACKGROUND = "com.teldalia.kt.ACTION_BLE_RUN_BACKGROUND";
    /**
     * 发送广播-蓝牙已连接
     */
    public static final String ACTION_BLE_CONNECTED = "com.teldalia.kt.ACTION_BLE_CONNECTED";
    /**
     * 发送广播-蓝牙未连接
     */
    public static final String ACTION_BLE_DISCONNECTED = "com.teldalia.kt.ACTION_BLE_DISCONNECTED";
    /**
     * 发送广播-gatt关闭
     */
    public static final String ACTION_BLE_CONNECT_CLOSE = "com.teldalia.kt.BLE_CONNECT_CLOSE";
    /**
     * 发送广播-查找手表连接中
     */
    public static final String ACTION_BLE_FIND_AND_CONNECTING = "com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING";
    /**
     * 发送广播-查找不到手表
     */
    public static final String ACTION_BLE_CANNOT_FIND_WATCH = "com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH";
    /**
     * BLE连接状态(包括连接中，已连接，已断开)
     */
    public static final String BLE_CONNECT_STATE = "com.teldalia.kt.BLE_CONNECT_STATE";
    /**
     * 读取RSSI 值
     */
    public static final String ACTION_BLE_RSSI_VALUE_READ = "com.teldalia.kt.ACTION_BLE_RSSI_VALUE_READ";
    /**
     * Not an action: this is the extra key under which sendBleRssi stores the int RSSI that
     * travels with ACTION_BLE_RSSI_VALUE_READ, so receivers must read that key with getIntExtra.
     */
    public final static String BLE_EXTRAS_DEVICE_RSSI = "com.teldalia.kt.BLE_EXTRAS_DEVICE_RSSI";
    /**
     * 发送广播-蓝牙Rssi为正数
     */
    public static final String ACTION_BLE_RSSI_POSITIVE = "com.teldalia.kt.ACTION_BLE_RSSI_POSITIVE";

    /***********************************
     *         部落成员更新通道
     */
    public static final String ACTION_WEARER_QUERY = "com.teldalia.kt.wearerquery";
    /**
     * An IntentFilter matches these action strings exactly, so each value must stay identical to
     * the one receivers register for; renaming a constant is harmless, but editing its value stops
     * delivery to those receivers.
     */
    public static final String ACTION_WEARER_UPDATE = "com.teldalia.kt.wearerupdate";
    public static final String ACTION_WEARER_ADD = "com.teldalia.kt.weareradd";
    public static final String ACTION_WEARER_DEL = "com.teldalia.kt.wearerdel";
    public static final String ACTION_WEARER_BOUND_GET = "com.teldalia.kt.wearerboundget";
    public static final String ACTION_WEARER_BOUND_PUSH = "com.teldalia.kt.wearerboundpush";
    public static final String ACTION_WEARER_UNBIND = "com.teldalia.kt.wearerunbind";
    public static final String ACTION_WEARER_PARA_QUERY = "com.teldalia.kt.wearerparaquery";
    public static final String ACTION_WEARER_PARA_SET = "com.teldalia.kt.wearerparaset";
    public static final String ACTION_WEARER_PARA_PUSH = "com.teldalia.kt.wearerparapush";
    public static final String ACTION_WEARER_TIME_SET = "com.teldalia.kt.wearertimeset";
    public static final String ACTION_WEARER_ADMIN_CHANGE = "com.teldalia.kt.weareradminchange";
    public static final String ACTION_WEARER_AVATAR_UPLOAD = "com.teldalia.kt.weareravatarupload";
    public static final String ACTION_WEARER_AVATAR_GET = "com.teldalia.kt.weareravatarget";
    public static final String ACTION_WEARER_WORKMODE_SET = "com.teldalia.kt.wearerworkmodeset";

    /*********************************
     *         设置短信连接通道
     */
    public static final String ACTION_TRACKER_SMS_CONNECT = "com.teldalia.kt.smsconnect";

    /*********************************
     *           获取号码列表通道
     */
    public static final String TRACKER_BLUFRIENDS_QUERY = "com.teldalia.kt.trackerblufriendsquery";
    /**
     * Like its neighbours it lacks the ACTION_ prefix, but its value is a full action string used
     * the same way as the others.
     */
    public static final String TRACKER_BLUFRIENDS_PUSH = "com.teldalia.kt.trackerblufriendspush";
    public static final String TRACKER_BLUFRIENDS_UPDATE = "com.teldalia.kt.trackerblufriendsupdate";
    public static final String TRACKER_BLUFRIENDS_DEL = "com.teldalia.kt.trackerblufriendsdel";
    /*********************************
     *           获取亲情号码通道
     */
    public static final String ACTION_FAMILY_NUMBER_QUERY = "com.teldalia.kt.familynumberquery";
    public static final String ACTION_FAMILY_NUMBER_PUSH = "com.teldalia.kt.familynumberpush";
    public static final String ACTION_FAMILY_NUMBER_SET = "com.teldalia.kt.familynumberset";

    /*********************************
     *           获取新亲情号码通道
     */
    public static final String ACTION_NEWFAMILY_NUMBER_QUERY = "com.teldalia.kt.newfamilynumberquery";
    public static final String ACTION_NEWFAMILY_NUMBER_PUSH = "com.teldalia.kt.newfamilynumberpush";
    public static final String ACTION_NEWFAMILY_NUMBER_SET = "com.teldalia.kt.newfamilynumberset";

    /*********************************
     *           设置区域报警通道
     */
    public static final String ACTION_ALERT_AREA_GET = "com.teldalia.kt.alertareaget";
    public static final String ACTION_ALERT_AREA_UPDATE = "com.teldalia.kt.alertareaupdate";
    public static final String ACTION_ALERT_AREA_SET = "com.teldalia.kt.alertareaset";
    public static final String ACTION_ALERT_AREA_ENABLE_SET = "com.teldalia.kt.alertareaenableset";
    public static final String ACTION_ALERT_AREA_DEL = "com.teldalia.kt.alertareadel";
    /*********************************
     *           获取地图上的标记点
     */
    public static final String ACTION_LOC_MARK_QUERY = "com.teldalia.kt.locmarkquery";
    public static final String ACTION_LOC_MARK_SET = "com.teldalia.kt.locmarkset";
    public static final String ACTION_LOC_MARK_UPDATE = "com.teldalia.kt.locmarkupdate";
    public static final String ACTION_LOC_MARK_DEL = "com.teldalia.kt.locmarkdel";
    /*********************************
     *           设置定位模式
     */
    public static final String ACTION_OPERATION_SEND = "com.teldalia.kt.operationsend";
    public static final String ACTION_OPERATION_PUSH = "com.teldalia.kt.operationpush";
    public static final String ACTION_TRACKER_LD_PUSH = "com.teldalia.kt.trackerldpush";
    public static final String ACTION_TRACKER_LD_GET = "com.teldalia.kt.trackerldget";
    public static final String ACTION_ALL_TRACKER_LD_GET = "com.teldalia.kt.alltrackerldget";
    public static final String ACTION_TRACKER_LOC_UPDATE = "com.teldalia.kt.trackerlocupdate";

    /*********************************
     *           设置自动接听
     */
    public static final String ACTION_AUTOANSWER_SET = "com.teldalia.kt.autoanswerset";
    public static final String ACTION_AUTOANSWER_PUSH = "com.teldalia.kt.autoanswerpush";

    /*********************************
     *           设置连接模式
     */
    public static final String ACTION_CONNECTMODE_SET = "com.teldalia.kt.connectmodeset";
    public static final String ACTION_CONNECTMODE_PUSH = "com.teldalia.kt.connectmodepush";

    /*********************************
     *           设置铃声模式
     */
    public static final String ACTION_RINGMODE_SET = "com.teldalia.kt.ringmodeset";
    public static final String ACTION_RINGMODE_PUSH = "com.teldalia.kt.ringmodepush";

    /*********************************
     *           设置时间模式
     */
    public static final String ACTION_TIMEMODE_SET = "com.teldalia.kt.timemodeset";
    public static final String ACTION_TIMEMODE_PUSH = "com.teldalia.kt.timemodepush";

    /*********************************
     *           设置静音时段
     */
    public static final String ACTION_QUIET_TIME_SET = "com.teldalia.kt.quiettimeset";
    public static final String ACTION_QUIET_TIME_PUSH = "com.teldalia.kt.quiettimepush";
    public static final String ACTION_QUIET_TIME_QUERY = "com.teldalia.kt.quiettimequery";

    /*********************************
     *           设置定时开关机状态
     */
    public static final String ACTION_AUTOPOWER_SET = "com.teldalia.kt.autopowerset";
    public static final String ACTION_AUTOPOWER_PUSH = "com.teldalia.kt.autopowerpush";
    public static final String ACTION_AUTOPOWER_QUERY = "com.teldalia.kt.autopowerquery";

    /*********************************
     *           设置闹钟铃声
     */
    public static final String ACTION_ALARM_RING_SET = "com.teldalia.kt.alarmringset";
    public static final String ACTION_ALARM_RING_PUSH = "com.teldalia.kt.alarmringpush";
    public static final String ACTION_ALARM_RING_QUERY = "com.teldalia.kt.alarmringquery";

    /*********************************
     *           设置城市设置
     */
    public static final String ACTION_CITYSETTING_SET = "com.teldalia.kt.citysettingset";
    public static final String ACTION_CITYSETTING_QUERY = "com.teldalia.kt.citysettingquery";
    public static final String ACTION_CITYLIST_QUERY = "com.teldalia.kt.citylistquery";

    /*********************************
     *           获取日常活动数据
     */
    public static final String ACTION_DAILY_ACTIVITY_GET = "com.teldalia.kt.dailyactivityget";

    /*********************************
     *           获取情绪数据
     */
    public static final String ACTION_EMOTION_GET = "com.teldalia.kt.emotionget";

    /*********************************
     *           获取手表预留号码
     */
    public static final String ACTION_TRACKER_NOTICE_PUSH = "com.teldalia.kt.trackernoticepush";
    /*********************************
     *           获取绑定陌生人返回和解绑手表返回
     */
    public static final String TRACKER_RELATION_QUERY = "com.teldalia.kt.trackerrelationquery";

    /************************************
     *              获取兴趣手表列表
     */
    public static final String ACTION_SM02LIST_GET = "com.teldalia.kt.sm02listget";

    /************************************
     *              获取网络运营商列表
     */
    public static final String TRACKER_TARIFF_QUERY = "com.teldalia.kt.trackertariffquery";
    public static final String TRACKER_TARIFF_PUSH = "com.teldalia.kt.trackertariffpush";

    /*********************************
     *           获取皮肤信息
     */
    public static final String ACTION_THEME_GET = "com.teldalia.kt.themeget";
    public static final String ACTION_THEME_SET = "com.teldalia.kt.themeset";

    /*********************************
     *           获取亲情号码版本信息
     */
    public static final String ACTION_RV_PUSH = "com.teldalia.kt.rvmsgpush";
    public static final String ACTION_VF_PUSH = "com.teldalia.kt.vfmsgpush";
    public static final String ACTION_PI_PUSH = "com.teldalia.kt.pimsgpush";

    /*********************************
     *           上报预留号码拨入拨出信息-触发定位
     */
    public static final String ACTION_TRACKER_EVENT_PUSH = "com.teldalia.kt.trackereventpush";

    /**********************************
     *           x2添加应用
     */
    public static final String ACTION_X2APP_SET = "com.teldalia.kt.x2appset";
    /**********************************
     *           x2获取应用列表
     */
    public static final String ACTION_X2APPLIST_GET = "com.teldalia.kt.x2applistget";
    /**********************************
     *           x2可获取应用列表
     */
    public static final String ACTION_X2APPLIST_PUSH = "com.teldalia.kt.x2applistpush";
    /**********************************
     *           x2获取设置的应用列表
     */
    public static final String ACTION_X2APPALONE_GET = "com.teldalia.kt.x2appaloneget";
    /**********************************
     *           x2获取设置的应用信息
     */
    public static final String ACTION_X2APPALONEINFO_GET = "com.teldalia.kt.x2appaloneinfoget";
    /**********************************
     *           x2设置应用
     */
    public static final String ACTION_X2APPALONE_SET = "com.teldalia.kt.x2appaloneset";
    /**********************************
     *           x2设置应用信息
     */
    public static final String ACTION_X2APPALONE_PUSH = "com.teldalia.kt.x2appalonepush";
    /**********************************
     *           x2设置通话设置
     */
    public static final String ACTION_X2SETTING_SET = "com.teldalia.kt.x2settingset";

    /**********************************
     *           x2设置模板设置
     */
    public static final String ACTION_X2TEMPLATE_SET = "com.teldalia.kt.x2templateset";
    /**********************************
     *           x2获取通话设置
     */
    public static final String ACTION_X2SETTING_GET = "com.teldalia.kt.x2settingget";
    /**********************************
     *           x2通话设置推送
     */
    public static final String ACTION_X2SETTING_PUSH = "com.teldalia.kt.x2settingpush";
    /**********************************
     *           x2获取流量使用详情
     */
    public static final String ACTION_X2USAGERECORD_GET = "com.teldalia.kt.x2usagerecordget";
    /**********************************
     *           x2获取流量当期详情
     */
    public static final String ACTION_X2DETAILCURUSE_GET = "com.teldalia.kt.x2detailcuruseget";
    /**********************************
     *           x2获取当期使用情况
     */
    public static final String ACTION_X2DETAILRECORD_GET = "com.teldalia.kt.x2detailrecordget";
    /**********************************
     *           x2获取应用详情
     */
    public static final String ACTION_X2APP_DESCRIBE = "com.teldalia.kt.x2appdescribe";
    /**********************************
     *           x2获取语音嘲讽
     */
    public static final String ACTION_X2_TAUNT_QUERY = "com.teldalia.kt.x2tauntquery";
    /**********************************
     *           x2提醒
     */
    public static final String ACTION_X2ALERTMESSAGE = "com.teldalia.kt.x2alertmessage";

    /**********************************
     *           x2爱好设置
     */
    public static final String ACTION_X2_HOBBY_SET = "com.teldalia.kt.x2hobbyset";
    /**********************************
     *           x2爱好设置返回
     */
    public static final String ACTION_X2_HOBBY_PUSH = "com.teldalia.kt.x2hobbypush";
    /**********************************
     *           x2爱好查询
     */
    public static final String ACTION_X2_HOBBY_QUERY = "com.teldalia.kt.x2hobbyquery";

    /**********************************
     *           x2发起呼叫
     */
    public static final String ACTION_KOT = "com.teldalia.kt.kot";

    /**********************************
     *           密码已更改
     */
    public static final String ACTION_PASSWORD_CHANGE = "com.teldalia.kt.passwordchange";

    /**********************************
     *           重新逆地理编码以及重新登录
     */
    public static final String ACTION_RE_GECODE = "com.teldalia.kt.regeocode";
    public static final String ACTION_RELOGIN = "com.teldalia.kt.relogin";

    /**********************************
     *           发送语音超时
     */
    public static final String ACTION_AUDIO_SEND_VOICE_OVER_TIME = "com.teldalia.kt.audioovertime";

    /**********************************
     *           发送消息成功
     */
    public static final String ACTION_AUDIO_MSG_SEND = "com.teldalia.kt.audiomsgsend";

    /**********************************
     *           发送消息失败
     */
    public static final String ACTION_AUDIO_NOT_ONLINE = "com.teldalia.kt.audionotonline";

    /**********************************
     *           发送消息已读
     */
    public static final String ACTION_AUDIO_MSG_READ = "com.teldalia.kt.audiomsgread";

    /**********************************
     *           收到语音消息
     */
    public static final String ACTION_AUDIO_MSG_PUSH = "com.teldalia.kt.audiomsgpush";

    /**********************************
     *           以定位方式拨打电话
     */
    public static final String ACTION_LOCATION_MOBLIE = "com.teldalia.kt.locmobile";

    /**********************************
     *           打开定位页面本地化信息显示
     */
    public static final String ACTION_MOBLIE_ADDRESS = "com.teldalia.kt.mobileaddress";

    /**********************************
     *           手表祝福语获取
     */
    public static final String ACTION_TRACKER_WISHES_GET = "com.teldalia.kt.trackerwishes";

    /**********************************
     *           切换学习模式返回
     */
    public static final String ACTION_ACT_CFG_GET = "com.teldalia.kt.actcfgget";

    /**********************************
     *           切换学习模式
     */
    public static final String ACTION_ACT_CFG_SET = "com.teldalia.kt.actcfgset";

    /**********************************
     *           推送上传音乐信息
     */
    public static final String ACTION_PUSHMUSIC_GET = "com.teldalia.kt.pushmusicget";

    /**********************************
     *          监听机型版本号变化
     */
    public static final String ACTION_UPGRADE_WATCH = "com.teldalia.kt.upgradewatch";

    /**********************************
     *          获取微聊详细信息
     */
    public static final String ACTION_VIDEOCHATWEBRTC_GET = "com.teldalia.kt.videochatwebrtc";

    /**********************************
     *          获取微聊详的ice信息
     */
    public static final String ACTION_VIDEOCHATR_ICE_WEBRTC_GET = "com.teldalia.kt.videochatricewebrtc";
    /**********************************
     *          获取微聊发送到的手表服务端详的ice信息
     */
    public static final String ACTION_VIDEOCHATR_WEBRTC_GET = "com.teldalia.kt.videochatrwebrtc";
    /**********************************
     *          APP静默时间变更
     */
    public static final String ACTION_APP_UPDATE = "com.teldalia.kt.appupdate";

    /**********************************
     *          游戏设置
     */
    public static final String ACTION_GAME_PUSH = "com.teldalia.kt.gamepush";
    public static final String ACTION_GAME_SET = "com.teldalia.kt.gameset";

    /**********************************
     *          帮助反馈
     */
    public static final String ACTION_FEED_BACK = "com.teldalia.kt.feedback";
    public static final String ACTION_GET_BIND_VC = "com.teldalia.kt.getbindvc";
    public static final String ACTION_GET_TRACKER_VC = "com.teldalia.kt.gettrackervc";

    /**********************************
     *          创建故事状况
     */
    public static final String ACTION_STORY_STATUS = "com.teldalia.kt.storystatus";
    /**********************************
     *          发送故事设置
     */
    public static final String ACTION_SEND_STORY_SET = "com.teldalia.kt.sendstoryset";

    /**********************************
     *          重置手表
     */
    public static final String ACTION_RESET_TRACKER = "com.teldalia.kt.reset";

    /**********************************
     *          监听locAlert推送过来的语音消息
     */
    public static final String ACTION_SDK_VOICE_RECEIVE = "com.teldalia.kt.sdk.voicereceive";
    /**********************************
     *          监听发送语音请求
     */
    public static final String ACTION_SDK_VOICE_SEND_REQ = "com.teldalia.kt.sdk.voicesendreq";
    /**********************************
     *          监听发送语音请求返回
     */
    public static final String ACTION_SDK_VOICE_SEND_RES = "com.teldalia.kt.sdk.voicesendres";
    /**********************************
     *          locAlert绑定手表监听
     */
    public static final String ACTION_SDK_WEARER_BIND = "com.teldalia.kt.sdk.wearerbind";
    /**********************************
     *          locAlert扫码以及搜索手表监听
     */
    public static final String ACTION_SDK_WEARER_SCAN = "com.teldalia.kt.sdk.wearerscan";
    /**********************************
     *          locAlert解绑手表监听
     */
    public static final String ACTION_SDK_WEARER_UNBIND = "com.teldalia.kt.sdk.wearerunbind";

    /**********************************
     *          查询wifi定位监听
     */
    public static final String ACTION_WIFI_LOCATION_QUERY = "com.teldalia.kt.wifilocationquery";

    /**********************************
     *          设置wifi定位监听
     */
    public static final String ACTION_WIFI_LOCATION_SET = "com.teldalia.kt.wifilocationset";

    /**********************************
     *          设置wifi连接监听
     */
    public static final String ACTION_WIFI_CONNECT_SET = "com.teldalia.kt.wificonnectset";
    public static final String ACTION_TRACKER_WIFI_GET = "com.teldalia.kt.trackerwifiget";
    /**********************************
     *          获取历史数据回复
     */
    public static final String ACTION_WEARER_HISTORY_GET = "com.teldalia.kt.wearhistoryget";
    /**********************************
     *          显示以及隐藏广告视图
     */
    public static final String ACTION_SHOW_ADV_VIEW = "com.teldalia.kt.showadvview";
    public static final String ACTION_HIDE_ADV_VIEW = "com.teldalia.kt.hideadvview";
    public static final String ACTION_NOTIFY_ADV = "com.teldalia.kt.advget";

    /**********************************
     *          设置白名单
     */
    public static final String ACTION_WHITELIST_SET = "com.teldalia.kt.whitelistset";
    /**********************************
     *          白名单推送
     */
    public static final String ACTION_WHITELIST_PUSH = "com.teldalia.kt.whitelistpush";

    /**********************************
     *          超出防丢报警区域
     */
    public static final String ACTION_OUT_OF_AREA = "com.teldalia.kt.outofarea";

    /**********************************
     *          撞击提醒
     */
    public static final String ACTION_NOTIFY_HIT = "com.teldalia.kt.hitnotify";

    /**********************************
     *          电池提醒
     */
    public static final String ACTION_NOTIFY_POWER = "com.teldalia.kt.powernotify";

    /**********************************
     *          通知位置更新
     */
    public static final String ACTION_NOTIFY_POSITION = "com.teldalia.kt.positionnotify";

    /**********************************
     *          通知手表类型
     */
    public static final String ACTION_NOTIFY_WATCH = "com.teldalia.kt.watchnotify";

    /**********************************
     *          通知旧定位提醒
     */
    public static final String ACTION_NOTIFY_LOCALERT = "com.teldalia.kt.localertnotify";
    public static final String ACTION_LOC_ALERT_SET = "com.teldalia.kt.localertset";
    /**
     * ACTION_LOC_UPDATE just below has the longer value ending in "localertupdateloc"; because
     * matching is exact, a broadcast on one of these two actions never reaches receivers filtered
     * on the other.
     */
    public static final String ACTION_LOC_ALERT_UPDATE = "com.teldalia.kt.localertupdate";
    public static final String ACTION_LOC_ALERT_GET = "com.teldalia.kt.localertget";
    //定位页刷新通信标志
    public static final String ACTION_LOC_UPDATE = "com.teldalia.kt.localertupdateloc";

    /**********************************
     *          新定位提醒
     */
    public static final String ACTION_NOTIFY_NEWLOCALERT = "com.teldalia.kt.newlocalertnotify";
    //新定位日志返回
    public static final String ACTION_NEW_LOCALERT_LOG_PUSH = "com.teldalia.kt.newlocalertlogpush";
    public static final String ACTION_NEW_LOCALERT_QUERY = "com.teldalia.kt.newlocalertquery";
    public static final String ACTION_NEW_LOCALERT_UPDATE = "com.teldalia.kt.newlocalertupdate";
    public static final String ACTION_NEW_LOCALERT_DELETED = "com.teldalia.kt.newlocalertdeleted";
    public static final String ACTION_NEW_LOCALERT_SET = "com.teldalia.kt.newlocalertset";
    public static final String ACTION_NEW_LOCALERT_DELAY = "com.teldalia.kt.newlocalertdelay";
    public static final String ACTION_NEW_LOCALERT_LOG_SET = "com.teldalia.kt.newlocalertlogset";
    public static final String ACTION_NEW_LOCALERTLOG_QUERY = "com.teldalia.kt.newlocalertlogquery";
    /**
     * The values of this constant and the next two spell "time" where the names say TIMES, so
     * search by the exact string when tracing who listens for them.
     */
    public static final String ACTION_NEW_LOCALERT_TIMES_SET = "com.teldalia.kt.newlocalerttimeset";
    public static final String ACTION_NEW_LOCALERT_TIMES_UPDATE = "com.teldalia.kt.newlocalerttimeupdate";
    public static final String ACTION_NEW_LOCALERT_TIMES_DELETED = "com.teldalia.kt.newlocalerttimedeleted";

    /**********************************
     *          保单操作
     */
    public static final String ACTION_INSURANCE_POLICY_CHECK = "com.teldalia.kt.insurancepolicycheck";
    public static final String ACTION_INSURANCE_POLICY_DEL = "com.teldalia.kt.insurancepolicydel";
    public static final String ACTION_INSURANCE_POLICY_CREATE = "com.teldalia.kt.insurancepolicycreate";

    /**********************************
     * 其它
     */
    public static final String ACTION_CONNECT = "com.teldalia.kt.connect";
    public static final String ACTION_LOC_SMS_SET = "com.teldalia.kt.locsmsset";
    public static final String ACTION_LOC_SMS_PUSH = "com.teldalia.kt.locsmspush";
    public static final String ACTION_TAPPMODE_GET = "com.teldalia.kt.tappmodeget";
    public static final String ACTION_TAPPMODE_SET = "com.teldalia.kt.tappmodeset";
    public static final String ACTION_TRACKERSHUTDOWN_PUSH = "com.teldalia.kt.trackershutdownpush";

    /**
     * Adds up to four string extras, each only when it is non-empty, then broadcasts in-app.
     * Example: status "1", code "", codeValue "t0" and versionServer null give extras status="1"
     * and createdTime="t0"; code and versionServer are absent, so getStringExtra returns null for
     * them.
     */
    public static void sendCodeBoastcasts(String action, Context context, String status, String code, String codeValue, String versionServer) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("code", code);
        }
        if (!TextUtils.isEmpty(codeValue)) {
            // codeValue travels under the key "createdTime", not "codeValue", so receivers must
            // read it by that name.
            intent.putExtra("createdTime", codeValue);
        }
        if (!TextUtils.isEmpty(versionServer)) {
            intent.putExtra("versionServer", versionServer);
        }
        sendInAppBroadcast(context, intent);
    }

    /**
     * msg is written unconditionally, unlike the generic overloads, so an empty msg arrives as ""
     * rather than as a missing key.
     */
    public static void sendSocketKot(Context context, String msg) {
        Log.e(TAG, "发送广播：" + ACTION_KOT);
        Intent intent = new Intent(ACTION_KOT);
        intent.putExtra("msg", msg);
        sendInAppBroadcast(context, intent);
    }

    /**
     * The call resolves to the five-String sendBoastcasts overload, so the literal "imei" lands in
     * the "status" extra, source in "msg" and the imei argument in "imei". An empty source or imei
     * drops that key.
     */
    public static void sendWarnOutOfArea(Context context, String imei, String source) {
        sendBoastcasts(ACTION_OUT_OF_AREA, context, "imei", source, imei);
    }

    /**
     * level is stored as an int extra, so receivers must read it with getIntExtra; name and imei
     * are strings, written even when they are null or empty.
     */
    public static void sendHitNotify(Context context, int level, String name, String imei) {
        Intent intent = new Intent(ACTION_NOTIFY_HIT);
        intent.putExtra("level", level);
        intent.putExtra("name", name);
        intent.putExtra("imei", imei);
        sendInAppBroadcast(context, intent);
    }

    /**
     * power is an int extra, and the second argument is stored under "name". This broadcast has no
     * "imei" key, so a receiver looking for one gets null.
     */
    public static void sendPowerNotify(Context context, int value, String valueImei) {
        Intent intent = new Intent(ACTION_NOTIFY_POWER);
        intent.putExtra("power", value);
        intent.putExtra("name", valueImei);
        sendInAppBroadcast(context, intent);
    }

    /**
     * value goes to "name" and valueImei to "imei", both written unconditionally, unlike the
     * emptiness-checked overloads.
     */
    public static void sendWatchNotify(Context context, String value, String valueImei) {
        Log.i(TAG, "sendWatchNotify");
        Intent intent = new Intent(ACTION_NOTIFY_WATCH);
        intent.putExtra("name", value);
        intent.putExtra("imei", valueImei);
        sendInAppBroadcast(context, intent);
    }

    /**
     * Pure signal with no extras; receivers can act only on the action itself.
     */
    public static void sendBoastcasts(String action, Context context) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        sendInAppBroadcast(context, intent);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one produces an Intent with no "imei"
     * key at all.
     */
    public static void sendBoastcasts(String action, Context context, String imei) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(imei)) {
            intent.putExtra("imei", imei);
        }
        sendInAppBroadcast(context, intent);
    }

    /**
     * Two-value form in which status and msg are each attached only when non-empty. Several
     * helpers below map their own arguments onto these two keys; sendLocAlertNotify, for example,
     * passes the imei as msg.
     */
    public static void sendBoastcasts(String action, Context context, String status, String msg) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }
        if (!TextUtils.isEmpty(msg)) {
            intent.putExtra("msg", msg);
        }
        sendInAppBroadcast(context, intent);
    }

    /**
     * Three-value form, reached from sendWarnOutOfArea and sendPositionNotify. Passing null or ""
     * for any slot omits that key instead of storing an empty value.
     */
    public static void sendBoastcasts(String action, Context context, String status, String msg, String imei) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }
        if (!TextUtils.isEmpty(msg)) {
            intent.putExtra("msg", msg);
        }
        if (!TextUtils.isEmpty(imei)) {
            intent.putExtra("imei", imei);
        }
        sendInAppBroadcast(context, intent);
    }

    /**
     * Java picks this overload over the five-String one because of the trailing int. status and
     * imei are optional, but event and value are always written. Example: (action, ctx, "", "123",
     * "mode", 2) gives imei="123", event="mode", value=2 and no status.
     */
    public static void sendBoastcasts(String action, Context context, String status, String imei, String attrName, int attrValue) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }
        if (!TextUtils.isEmpty(imei)) {
            intent.putExtra("imei", imei);
        }
        // event is put even when attrName is null, so the key exists with a null value; value is
        // an int and must be read with getIntExtra.
        intent.putExtra("event", attrName);
        intent.putExtra("value", attrValue);
        sendInAppBroadcast(context, intent);
    }

    /**
     * 发送广播
     *
     * @param action
     * @param source
     * @param context
     * @param key
     * @param value
     */
    public static void sendBoastcasts(String action, String source, Context context, String key, String value) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        // key is chosen by the caller and written unconditionally, which lets a caller name its
        // own extra; a null value still creates the key. Java tells this overload apart from the
        // (action, context, ...) ones because source comes before the Context.
        intent.putExtra(key, value);
        // source is optional and is added only when non-empty.
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("source", source);
        }
        sendInAppBroadcast(context, intent);
    }

    /**
     * The whole ChatBean is attached under "ChatBean". That compiles only through an
     * Intent.putExtra overload for Parcelable or Serializable, so receivers must read it back with
     * the matching getParcelableExtra or getSerializableExtra.
     */
    public static void receiverVoiceOk(Context context, ChatBean bean) {
        Intent intent = new Intent(ACTION_AUDIO_MSG_PUSH);
        intent.putExtra("ChatBean", bean);
        sendInAppBroadcast(context, intent);
    }

    /**
     * This helper and the three after it share one layout, "imei" plus "id", with startTime
     * serving as the id, so a receiver can tell which message a status refers to from those two
     * keys alone. Only the action differs between them.
     */
    public static void sendVoiceOk(Context context, String imei, String startTime) {
        Intent intent = new Intent(ACTION_AUDIO_MSG_SEND);
        intent.putExtra("imei", imei);
        intent.putExtra("id", startTime);
        sendInAppBroadcast(context, intent);
    }

    /**
     * Same imei/id layout, on the over-time action; the values are put even when empty.
     */
    public static void sendVoiceOverTime(Context context, String imei, String startTime) {
        Log.d(TAG, "发送广播：" + ACTION_AUDIO_SEND_VOICE_OVER_TIME);
        Intent intent = new Intent(ACTION_AUDIO_SEND_VOICE_OVER_TIME);
        intent.putExtra("imei", imei);
        intent.putExtra("id", startTime);
        sendInAppBroadcast(context, intent);
    }

    /**
     * Same layout as sendVoiceOk. Only the action separates a read receipt from a send
     * confirmation.
     */
    public static void sendVoiceHasRead(Context context, String imei, String startTime) {
        Intent intent = new Intent(ACTION_AUDIO_MSG_READ);
        intent.putExtra("imei", imei);
        intent.putExtra("id", startTime);
        sendInAppBroadcast(context, intent);
    }

    /**
     * Same imei/id layout, on the not-online action. Unlike the generic overloads, both keys are
     * written even when null.
     */
    public static void sendVoiceNotOnLine(Context context, String imei, String startTime) {
        Log.d(TAG, "发送广播：" + ACTION_AUDIO_NOT_ONLINE);
        Intent intent = new Intent(ACTION_AUDIO_NOT_ONLINE);
        intent.putExtra("imei", imei);
        intent.putExtra("id", startTime);
        sendInAppBroadcast(context, intent);
    }

    /**
     * The parameter order here is (action, imei, message, context), unlike the other helpers. The
     * broadcast goes out only when imei matches the stored current device. Otherwise the Intent is
     * built and discarded, though the log line has already run.
     */
    public static void sendBoastcastsByImeiByMesasge(String action, String imei, String message, Context context) {
        Log.d(TAG, "发送广播：" + action);
        Intent intent = new Intent(action);
        // equals is called on imei itself, so a null imei throws NullPointerException before
        // anything is sent. A null value from Utils.getStringSharedPreferences for "current_imei"
        // just compares unequal and suppresses the broadcast.
        if (imei.equals(Utils.getStringSharedPreferences(context, "current_imei", SocketManager.loginMethod))) {
            intent.putExtra("imei", imei);
            intent.putExtra("message", message);
            sendInAppBroadcast(context, intent);
        }
    }

    /**
     * Signal-only broadcast with no extras.
     */
    public static void sendBleRssiPositive(Context context) {
        sendInAppBroadcast(context, new Intent(ACTION_BLE_RSSI_POSITIVE));
    }

    /**
     * "enable" is stored as a boolean, so receivers must use getBooleanExtra; reading it as a
     * string returns null.
     */
    public static void sendBleRunBackground(Context context, boolean run_background) {
        Intent intent = new Intent(ACTION_BLE_RUN_BACKGROUND);
        intent.putExtra("enable", run_background);
        sendInAppBroadcast(context, intent);
    }

    /**
     * Every BLE status helper from here through sendBleCannotFindWatch carries the device under
     * "deviceName", written even when null. Only sendBleFindAndConnecting adds "deviceAddress".
     */
    public static void sendBleConnected(Context context, String deviceName) {
        Intent intent = new Intent(ACTION_BLE_CONNECTED);
        intent.putExtra("deviceName", deviceName);
        sendInAppBroadcast(context, intent);
    }

    /**
     * ACTION_BLE_CONNECT_CLOSE is an action separate from ACTION_BLE_DISCONNECTED, so receivers
     * registered for one do not get the other.
     */
    public static void sendBleGattClose(Context context, String deviceName) {
        Intent intent = new Intent(ACTION_BLE_CONNECT_CLOSE);
        intent.putExtra("deviceName", deviceName);
        sendInAppBroadcast(context, intent);
    }

    public static void sendBleDisconnected(Context context, String deviceName) {
        Intent intent = new Intent(ACTION_BLE_DISCONNECTED);
        intent.putExtra("deviceName", deviceName);
        sendInAppBroadcast(context, intent);
    }

    /**
     * This is the only BLE helper that also sends "deviceAddress".
     */
    public static void sendBleFindAndConnecting(Context context, String deviceName, String deviceAddress) {
        Intent intent = new Intent(ACTION_BLE_FIND_AND_CONNECTING);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceAddress", deviceAddress);
        sendInAppBroadcast(context, intent);
    }

    public static void sendBleCannotFindWatch(Context context, String deviceName) {
        Intent intent = new Intent(ACTION_BLE_CANNOT_FIND_WATCH);
        intent.putExtra("deviceName", deviceName);
        sendInAppBroadcast(context, intent);
    }

    /**
     * 通知rssi
     *
     * @param rssi
     */
    public static void sendBleRssi(Context context, int rssi) {
        // The int RSSI is keyed by the BLE_EXTRAS_DEVICE_RSSI constant rather than a short
        // literal, so receivers must use that constant with getIntExtra.
        Intent intent = new Intent(ACTION_BLE_RSSI_VALUE_READ);
        intent.putExtra(BLE_EXTRAS_DEVICE_RSSI, rssi);
        sendInAppBroadcast(context, intent);
    }

    /**
     * 从网络返回提示
     *
     * @param context
     */
    public static void sendNetErr(Context context) {
        // No extras; receivers learn only that a network error occurred.
        sendInAppBroadcast(context, new Intent(ACTION_NET_ERR));
    }

    public static void sendNetChange(Context context) {
        // ACTION_NET_CHG holds an app-prefixed string, so receivers filtered on it react to this
        // helper's broadcast, not to the system's own connectivity broadcast.
        sendInAppBroadcast(context, new Intent(ACTION_NET_CHG));
    }

    public static void SendSocketDisConnectBroadCast(Context context) {
        // Signal-only; no extra says which connection dropped.
        sendInAppBroadcast(context, new Intent(ACTION_SOCKET_DISCONNECTED));
    }

    public static void sendConnectSuccess(Context context) {
        // Uses ACTION_LONG_SOCKET_CONTECT_SUCCESS, not ACTION_SOCKET_CONNECTED, so receivers
        // listening only for the latter are not triggered by this call.
        sendInAppBroadcast(context, new Intent(ACTION_LONG_SOCKET_CONTECT_SUCCESS));
    }

    /**
     * 发送位置更新通知
     *
     * @param context
     * @param value
     * @param valueImei
     */
    public static void sendPositionNotify(Context context, String value, String valueImei) {
        // Passes null as status, so the broadcast carries only "msg" (value) and "imei"
        // (valueImei), each one only when non-empty.
        sendBoastcasts(ACTION_NOTIFY_POSITION, context, null, value, valueImei);
    }

    /**
     * 发送旧定位提醒返回广播
     *
     * @param context
     * @param valueImei
     * @param value
     */
    public static void sendLocAlertNotify(Context context, String valueImei, int value) {
        // Maps onto the two-value overload. String.valueOf turns the int into status, for example
        // 3 becomes "3", which is never empty and so always present. The imei travels under "msg",
        // not "imei".
        sendBoastcasts(ACTION_NOTIFY_LOCALERT, context, String.valueOf(value), valueImei);
    }

    /**
     * 发送新定位提醒返回广播
     *
     * @param context
     * @param valueImei
     * @param value
     */
    public static void sendNewLocAlertNotify(Context context, String valueImei, String value) {
        // Same mapping as sendLocAlertNotify, but value is already a string, so an empty value
        // drops status; the imei again travels as "msg".
        sendBoastcasts(ACTION_NOTIFY_NEWLOCALERT, context, value, valueImei);
    }

    /**
     * 发送x2提醒广播
     *
     * @param context
     * @param value
     */
    public static void sendX2AlertMsg(Context context, String value) {
        // Passing "" as status makes the overload skip it, so the broadcast holds only "msg", and
        // even that is absent when value is null or empty.
        sendBoastcasts(ACTION_X2ALERTMESSAGE, context, "", value);
    }

    private static void sendInAppBroadcast(Context context, Intent intent) {
        // setPackage limits delivery to components of the calling app's package, so only this
        // app's receivers match these actions. Because the broadcast is no longer implicit,
        // receivers declared in the app's manifest can also receive it. A null context throws
        // here.
        intent.setPackage(context.getPackageName());
        // Context.sendBroadcast is asynchronous and unordered: it returns before any receiver
        // runs, so callers cannot rely on receivers having handled the Intent when a helper
        // returns.
        context.sendBroadcast(intent);
    }


}
