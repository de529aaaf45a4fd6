/*
 * Numeric message ids for the long-lived socket, with each one's purpose given by its name and the
 * comment above it. The values rise in declaration order from 9001 to 9082, and many form
 * families: SET, QUERY or GET, UPDATE and DEL for requests, and PUSH for messages coming back.
 * Because this is an interface, every field is implicitly public static final. A class reads them
 * as SocketConstant.NAME, or bare if it implements the interface.
 */
package com.teldalia.kt.loc.longsocket;

public interface SocketConstant {

    /**
     * The first five ids carry no comment. By name they cover connecting, ping, password change,
     * and setting and querying family numbers; the last two pair with the family number push at
     * 9006.
     */
    int SOCKET_CONNECT_ID = 9001;
    int SOCKET_PING_ID = 9002;
    int SOCKET_MODIFY_PWD_ID = 9003;
    int SOCKET_SET_FAMILYNUMBER_ID = 9004;
    /**
     * Any new id needs a value not already taken here; the current highest is 9082, at the end of
     * the block.
     */
    int SOCKET_QUERY_FAMILYNUMBER_ID = 9005;
    // 推送亲情号码
    int SOCKET_PUSH_FAMILYNUMBER_ID = 9006;

    // 设置免打扰时间及星期
    int SOCKET_SET_QUIET_TIME_ID = 9007;

    //查询免打扰时间
    int SOCKET_QUERY_QUIET_TIME_ID = 9008;

    //推送免打扰时间及星期
    int SOCKET_PUSH_QUIET_TIME_ID = 9009;

    //平台：设置终端配置参数（白名单、通话权限功能、特定功能开关）
    int SOCKET_SET_WEARER_PARA_ID = 9010;
    //平台：查询终端跟踪时间
    int SOCKET_QUERY_WEARER_PARA_ID = 9011;
    //平台：推送终端跟踪时间
    int SOCKET_PUSH_WEARER_PARA_ID = 9012;

    //平台：监听/录音/拍照1路
    int SOCKET_SEND_OP_TO_WEARER_ID = 9013;
    //平台：推送监听/录音/拍照完成
    int SOCKET_PUSH_OP_TO_WEARER_ID = 9014;

    //平台：校准终端时间
    int SOCKET_SET_WEAR_DATETIME_ID = 9015;
    //平台：根据区号获取联系人姓名
    int SOCKET_GET_BIND_VC_ID = 9016;
    //平台：根据区号获取对方的设备列表
    int SOCKET_GET_TRACKER_VC_ID = 9017;
    //平台：添加佩戴者直接关联好友
    int SOCKET_ADD_WEARER_ID = 9018;
    //平台:根据用户名修改佩戴者信息
    int SOCKET_UPDATE_WEARER_ID = 9019;
    //平台:根据当前用户名删除佩戴者信息
    int SOCKET_DEL_WEARER_ID = 9020;
    //平台:根据当前用户名查询佩戴者信息
    int SOCKET_QUERY_WEARER_ID = 9021;
    //平台:根据当前用户名上传佩戴者头像
    int SOCKET_UPLOAD_WEARER_AVATAR_ID = 9022;
    //平台:根据用户名获取佩戴者头像路径
    int SOCKET_GET_WEARER_AVATAR_ID = 9023;
    //平台:设置安全区域
    int SOCKET_SET_ALERT_AREA_ID = 9024;
    //平台:获取安全区域
    int SOCKET_GET_ALERT_AREA_ID = 9025;
    //平台:发送参数设置
    int SOCKET_SET_ACT_CFG_ID = 9026;
    //平台:获取参数设置
    int SOCKET_GET_ACT_CFG_ID = 9027;
    //统计平台下发的日常活动消息命令字
    int SOCKET_DAILY_ACTIVITY_ID = 9028;
    //平台:创建位置标注
    int SOCKET_CREATE_LOC_MARK_ID = 9029;
    //平台:修改位置标注
    int SOCKET_UPDATE_LOC_MARK_ID = 9030;
    //平台:删除位置标注
    int SOCKET_DEL_LOC_MARK_ID = 9031;
    //平台:查询位置标注
    int SOCKET_QUERY_LOC_MARK_ID = 9032;
    //平台:增加一张保单
    int SOCKET_CREATE_INSURANCE_POLICY_ID = 9033;
    //平台:删除保单
    int SOCKET_DEL_INSURANCE_POLICY_ID = 9034;
    //平台:查询保单资料
    int SOCKET_CHECK_INSURANCE_INFO_ID = 9035;
    //平台:提交反馈
    int SOCKET_CREATE_FEEDBACK_ID = 9036;
    //平台：查询平台获取Wi-Fi位置命令
    int SOCKET_GET_TRACKER_WIFI_ID = 9037;
    //平台：推送设备报警事件消息命令字
    int SOCKET_PUSH_TRACKER_EVENT_ID = 9038;
    //平台：推送设备的定位消息
    int SOCKET_PUSH_TRACKER_LEATEST_DATA_ID = 9039;

    // SOCKET_GET_TRACKER_LEATEST_DATA_ID查询最新的定位数据
    int SOCKET_GET_TRACKER_LEATEST_DATA_ID = 9040;
    // SOCKET_GET_ALL_WEARER_LOC_ID要求所有佩戴者上报1次位置
    int SOCKET_GET_ALL_WEARER_LOC_ID = 9041;
    // SOCKET_GET_WEARER_HISTORY_LOC_ID查找佩戴者一段时间的定位历史数据
    int SOCKET_GET_WEARER_HISTORY_LOC_ID = 9042;

    /**
     * Fixed at 9043 between the location history query and the audio message ids; it has no
     * comment, so only its value is known from here.
     */
    int SOCKET_KOT_ID = 9043;

    // 接收语音消息
    int SOCKET_SEND_AUDIO_MSG_ID = 9044;

    // 上传音频消息
    int SOCKET_PUSH_AUDIO_MSG_ID = 9045;
    // 语音消息读取标记
    int SOCKET_AUDIO_MSG_MARK_READ_ID = 9046;

    // 手表位置上报
    int SOCKET_TRACKER_LOC_UPDATE_ID = 9047;

    /**
     * These three ids set, delete and query Wi-Fi locations. Like GAME_SET_ID and the TRACKER_ ids
     * below, they lack the SOCKET_ prefix, so a search by that prefix misses them.
     */
    int WIFI_LOCATION_SET_ID = 9048;
    int WIFI_LOCATION_DELETE_ID = 9049;
    int WIFI_LOCATION_QUERY_ID = 9050;
    // 游戏设置
    int GAME_SET_ID = 9051;

    // 手表主动性上报坐标数据查询
    int TRACKER_REAL_TIME_POS = 9052;

    // 删除安全区域
    int SOCKET_DEL_ALERT_AREA_ID = 9053;
    // 修改安全区域
    int SOCKET_UPDATE_ALERT_AREA_ID = 9054;
    // 设置位置报警
    int SOCKET_SET_LOCATIONALERT_ID = 9055;
    // 获取位置报警
    int SOCKET_GET_LOCATIONALERT_ID = 9056;
    // 修改位置报警
    int SOCKET_UPDATE_LOCATIONALERT_ID = 9057;
    //平台：恢复出厂设置
    int SOCKET_RESET_TRACKER = 9058;
    //平台：请求报时业务信息
    int TRACKER_TARIFF_QUERY_ID = 9059;
    //平台：推送报时业务信息
    int TRACKER_TARIFF_PUSH_ID = 9060;
    //平台：设置定位短信内容
    int TRACKER_LOCTIONSMS_SET_ID = 9061;
    //平台：推送定位短信内容
    int TRACKER_LOCTIONSMS_PUSH_ID = 9062;
    //平台：查询关爱手表蓝牙好友列表
    int TRACKER_BLUFRIENDS_QUERY_ID = 9063;
    //平台：删除关爱手表蓝牙好友
    int TRACKER_BLUFRIENDS_DEL_ID = 9064;
    //平台：修改关爱手表蓝牙好友
    int TRACKER_BLUFRIENDS_UPDATE_ID = 9065;
    //平台：验证关怀手表关系
    int TRACKER_RELATION_QUERY_ID = 9066;
    // 设置新亲情号码
    int SOCKET_SET_NEWFAMILYNUMBER_ID = 9067;
    // 查询新亲情号码
    int SOCKET_QUERY_NEWFAMILYNUMBER_ID = 9068;
    // 推送新亲情号码
    int SOCKET_PUSH_NEWFAMILYNUMBER_ID = 9069;
    // 设置新越界报警
    int SOCKET_SET_NEWLOCATIONALERT_ID = 9070;
    // 查询新越界报警
    int SOCKET_QUERY_NEWLOCATIONALERT_ID = 9071;
    // 修改新越界报警
    int SOCKET_UPDATE_NEWLOCATIONALERT_ID = 9072;
    // 设置新越界报警次数
    int SOCKET_SET_NEWLOCATIONALERT_TIMES_ID = 9073;
    // 修改新越界报警次数
    int SOCKET_UPDATE_NEWLOCATIONALERT_TIMES_ID = 9073;
    // 删除新越界报警
    int SOCKET_DELETED_NEWLOCATIONALERT_ID = 9074;
    // 删除新越界报警次数
    int SOCKET_DELETED_NEWLOCATIONALERT_TIMES_ID = 9075;
    // 设置新越界报警flag
    int SOCKET_SET_NEWLOCATIONALERT_LOG_ID = 9076;
    // 推送关机状态
    int SOCKET_PUSH_TRACKERSHUTDOWN_ID = 9077;
    // 推送越界报警
    int SOCKET_PUSH_NEWLOCATIONALERT_LOG_ID = 9078;
    // 开启手表自动关机
    int SOCKET_SET_AUTOPOWER_ID = 9079;
    // 查询开机点
    int SOCKET_QUERY_AUTOPOWER_ID = 9080;
    // 推送关机点
    int SOCKET_PUSH_AUTOPOWER_ID = 9081;
    // 查询越界报警记录
    int SOCKET_QUERY_NEWLOCATIONALERTLOG_ID = 9082;
}
