/*
 * Phone-number check that delegates to RegExp.MobileNoRegExp, so null gives false.
 */
package com.teldalia.kt.utils;

public class StringsUtils {

    /**
     * 是否手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        return RegExp.MobileNoRegExp(mobiles);
    }
}
