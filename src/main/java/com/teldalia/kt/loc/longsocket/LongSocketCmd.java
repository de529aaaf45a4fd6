/*
 * Command codes for a text message format that begins with the KT* marker, followed by a code and
 * underscore-separated fields. The helpers split such a message to recover its code and its second
 * field.
 */
package com.teldalia.kt.loc.longsocket;

import android.content.Context;

public class LongSocketCmd {

    public static String CMD_TITLE = "KT*";         // 报文开始前添加一个标识 如：KT*BAIDU_bdwz
    public static String CMD_SEPARATOR = "_";
    public static String CMD_YZM = "yzm";           // 验证码
    public static String CMD_PZJC_DJ = "pzjcdj";    // 配置基础上拨打电话
    public static String CMD_PZJC_KQ = "pzjckq";    // 配置基础上打开监听
    public static String CMD_PZJC_GB = "pzjcgb";    // 配置基础上关闭监听
    public static String CMD_JYSD_KQ = "jysdkq";    // 静音时段开启
    public static String CMD_JYSD_GB = "jysdgb";    // 静音时段关闭
    public static String CMD_WZGZ_JG = "wzgzjg";    // 越界设置时间间隔
    public static String CMD_WZGZ_KQ = "wzgzkq";    // 越界开启
    public static String CMD_WZGZ_GB = "wzgzgb";    // 越界报警关闭
    public static String CMD_CXWZ = "cxwz";         // 查询位置
    public static String CMD_SZHM = "szhm";         // 设置亲情号码
    public static String CMD_QXHM = "qxhm";         // 取消亲情号码
    public static String CMD_DHJT = "dhjt";         // 遍历手机联系人读取手机韵味数据
    public static String CMD_BDJC_KQ = "bdjckq";    // 定位手表回拨开启监听
    public static String CMD_BDJC_GB = "bdjcgb";    // 定位手表回拨开关闭关闭
    public static String CMD_SZSJ = "szsj";         // 手表设置时区及24小时模式，参
    public static String CMD_UPJB = "upjb";         // 手表升级
    public static String CMD_UPDI = "updi";         // 设置表盘
    public static String CMD_RESET = "reset";       // 手表恢复出厂设置

    /**
     * Expects phone in the form KT*code_rest; the first field is taken up to the first underscore.
     */
    public static void sendCmdResult(Context context, String phone, String innerMsg) {
        // substring(3) strips the three characters of CMD_TITLE, so "KT*cxwz_123" splits to
        // "KT*cxwz" and yields "cxwz". A null phone throws NullPointerException, and a first field
        // shorter than three characters throws StringIndexOutOfBoundsException.
        String method = phone.split(CMD_SEPARATOR)[0].substring(3);
    }

    public static void sendCmdResultOk(Context context, String phone) {
        String method = phone.split(CMD_SEPARATOR)[0].substring(3);
        // The second field follows the first underscore, so "KT*cxwz_123" gives "123". Input with
        // no underscore has no index 1 and throws ArrayIndexOutOfBoundsException.
        String imei = phone.split(CMD_SEPARATOR)[1];
    }
}
