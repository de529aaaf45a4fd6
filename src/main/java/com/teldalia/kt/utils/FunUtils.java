/*
 * Decides, for each device, which app features it supports. It looks up a model string and a
 * settings string in two maps on the LoveSdk singleton, both keyed by the identifier passed in.
 * The model predicates compare the stored model with fixed names, ignoring case. getGeneration
 * turns a model into a rank by substring matching, and getSVerCode pulls a numeric software
 * version out of the settings string. The feature checks combine these with the Utils
 * foreign-build and ODM flags, so an answer depends on the maps holding that identifier when the
 * call is made; an unknown identifier gets rank 1 and version 0.
 */
package com.teldalia.kt.utils;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and keep no state of their own, and each call reads the LoveSdk maps
 * again, so a model or version stored later changes the answer for the same identifier.
 */
public class FunUtils {
    /**
     * X926 is excluded here even though getGeneration ranks it 8, so rank alone does not decide;
     * an unknown identifier has rank 1 and gets false.
     */
    public static boolean isTrackerSupportVoiceMsg(String imei) {
        return !FunUtils.isX2(imei) && FunUtils.getGeneration(imei) > 1;
    }

    public static boolean isTrackerSupportGame(String imei) {
        // isV118 is also true for the V116, V328, ASV8, V18, S22 and A007 models, so they are
        // excluded too; a T1601 (rank 6) or T1501 (rank 3) passes, a KT01S (rank 2) does not.
        return !(FunUtils.isX2(imei) || FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isB200(imei)) && FunUtils.getGeneration(imei) >= 3;
    }


    public static boolean isTrackerSupportPositionTo(String imei) {
        return FunUtils.getGeneration(imei) >= 3;
    }

    public static boolean isTrackerSupportPedometer(String imei) {
        // The default rank is 1, so this is false only when the model contains kt01 and matches
        // none of the earlier kt01 patterns, which gives rank 0.
        return FunUtils.getGeneration(imei) >= 1;
    }

    public static boolean isTrackerSupportAntiLost(String imei) {
        // This is a list of exclusions, so an empty or unmapped identifier, for which every model
        // check is false, gets true.
        return !(FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei) || FunUtils.isB200(imei));
    }

    public static boolean isTrackerSupportCrashAlarm(String imei) {
        return !(FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei) || FunUtils.isB200(imei));
    }

    /**
     * Unlike anti-lost and crash alarm, T1506 stays supported here; only X926, the B108/B200
     * models and the V118 group are refused.
     */
    public static boolean isTrackerSupportOffAlarm(String imei) {
        return !(FunUtils.isX2(imei) || FunUtils.isB200(imei) || FunUtils.isV118(imei));
    }

    /**
     * A rank above 3 means KT04 (4), KT04SE (5) or T1601, B108 and B200 (6); of the higher ranks,
     * T1506, the V118 group and X926 are refused by name.
     */
    public static boolean isTrackerSupportRingModeSet(String imei) {
        return !(FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei)) && FunUtils.getGeneration(imei) > 3;
    }

    public static boolean isTrackerSupportSMSLoc(String imei) {
        // Foreign builds get false for any model; otherwise the device needs rank 4 or more, that
        // is KT04 onward.
        return !Utils.IS_FOREIGN_VERSION && FunUtils.getGeneration(imei) > 3;
    }

    public static boolean isTrackerSupportAutoAnswer(String imei) {
        return !(FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei) || FunUtils.isB200(imei)) && FunUtils.getGeneration(imei) > 3;
    }

    public static boolean isTrackerSupportReset(String imei) {
        return !(FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei)) && FunUtils.getGeneration(imei) > 3;
    }

    /**
     * 设置终端重启
     */
    public static boolean isTrackerSupportOSReset(String imei) {
        // The same three model checks that isTrackerSupportReset rules out by name, so for these
        // models that method is false and this one is true.
        return FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei);
    }


    public static boolean isTrackerCanTakePhoto(String imei) {
        return FunUtils.isT1503C(imei);
    }

    public static boolean isTrackerAllowAllCall(String imei) {
        // Rank 4 means a model containing kt04 but not kt04se. Such a device qualifies at software
        // version 71 and fails at 70, while every rank above 4 qualifies with no version check.
        return FunUtils.getGeneration(imei) > 4 ||
                ((FunUtils.getGeneration(imei) == 4) && (FunUtils.getSVerCode(imei) >= 71));
    }

    public static boolean isTrackerHasBleFriends(String imei) {
        // The outer cap of 5 drops T1601, B200 and every higher rank. T1503C, which getGeneration
        // ranks 1, and KT04SE, ranked 5, pass the cap; a rank-4 device also needs version 72 or
        // more.
        return FunUtils.getGeneration(imei) <= 5 && (FunUtils.isT1503C(imei) || FunUtils.isT1501(imei) || FunUtils.isKT04SE(imei) ||
                (FunUtils.getGeneration(imei) == 4 && (FunUtils.getSVerCode(imei) >= 72)));
    }

    public static boolean isTrackerSupportSilenceMode(String imei) {
        return FunUtils.getGeneration(imei) > 4 ||
                ((FunUtils.getGeneration(imei) == 4) && (FunUtils.getSVerCode(imei) >= 72));
    }

    /**
     * Same shape as the silence-mode check, but rank 4 needs version 73, so a KT04 at version 72
     * qualifies there and not here.
     */
    public static boolean isTrackerSupportWeekRepeat(String imei) {
        return FunUtils.getGeneration(imei) > 4 ||
                ((FunUtils.getGeneration(imei) == 4) && (FunUtils.getSVerCode(imei) >= 73));
    }


    /**
     * Only a T1601 model sets the flag to true; any other identifier returns false.
     */
    public static boolean isTrackerCanBleUpdate(String imei) {
        boolean canBleUpdate = false;
        if (FunUtils.isT1601(imei)) {
            canBleUpdate = true;
        } else if (FunUtils.getGeneration(imei) == 4 && FunUtils.getSVerCode(imei) >= 75) {
        }
        return canBleUpdate;
    }


    /**
     * Same rank and version rule as isTrackerSupportSilenceMode: any rank above 4, or rank 4 from
     * version 72.
     */
    public static boolean isTrackerSupportUPJB(String imei) {
        return FunUtils.getGeneration(imei) > 4 ||
                ((FunUtils.getGeneration(imei) == 4) && (FunUtils.getSVerCode(imei) >= 72));
    }


    public static boolean isTrackerSupportQCharge(String imei) {
        // Same condition as SMS location: false on foreign builds, otherwise rank 4 or more.
        return !Utils.IS_FOREIGN_VERSION && FunUtils.getGeneration(imei) > 3;
    }

    public static boolean isSupportInsurance(String imei) {
        return false;
    }

    public static boolean isSupport3rdRelation(String imei) {
        // The version test here is strictly greater than 64: a rank-4 device at 65 qualifies, at
        // 64 it does not. T1501 qualifies at rank 3 whatever its version.
        return FunUtils.getGeneration(imei) > 4 ||
                ((FunUtils.getGeneration(imei) == 4) && (FunUtils.getSVerCode(imei) > 64)) ||
                FunUtils.isT1501(imei);
    }

    public static boolean isTrackerSupportHomeNavigation(String imei) {
        // KT04 is matched by exact name, so a KT04SE device is not included even though it ranks
        // 5.
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isKT04(imei) || FunUtils.isV118(imei);
    }

    public static boolean isTrackerSupportPhotoLoc(String imei) {
        return FunUtils.isT1601(imei)||FunUtils.isB200(imei);
    }

    public static boolean isTrackerSupportCitySet(String imei) {
        return FunUtils.isT1601(imei)||FunUtils.isT1506(imei) || FunUtils.isV118(imei)||FunUtils.isB200(imei);
    }

    public static boolean isTrackerSupportHour24(String imei) {
        // && binds tighter than ||, so the version test applies only to the rank-4 term; the four
        // named models qualify at any version.
        return FunUtils.isT1503C(imei) ||FunUtils.isKT04SE(imei) ||FunUtils.isT1601(imei) ||FunUtils.isB200(imei) || (FunUtils.getGeneration(imei) == 4) && (FunUtils.getSVerCode(imei) >= 73);
    }

    public static boolean isTrackerSupportAlarm(String imei) {
        boolean result = false;
        // X926 is refused first even though its rank 8 would pass; after that, any rank above 4,
        // or rank 4 from version 74, enables alarms.
        if (!isX2(imei)) {
            if (FunUtils.getGeneration(imei) > 4) {
                result = true;
            } else if (FunUtils.getGeneration(imei) == 4 && FunUtils.getSVerCode(imei) >= 74) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isTrackerSupportCTTS(String imei){
        // Only ranks 6 to 8 pass: T1601, B108/B200, T1506, the V118 group and X926.
        return FunUtils.getGeneration(imei) > 5;
    }
    public static boolean isTrackerSupportStory(String imei){
        return FunUtils.isT1601(imei)||FunUtils.isT1506(imei)||FunUtils.isV118(imei);
    }
    /**
     * 判断终端是否支持魔灯
     */
    public static boolean isTrackerSupportMagicLamp(String imei) {

        // The ODM flag comes before the model check, so ODM builds get false for every device.
        if (Utils.isODM) {
            return false;
        }
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }


    /**
     * 判断终端是否支持手表升级
     */
    public static boolean isTrackerSupportUpgradeWatch(String imei) {
        // Through isV118 this also covers the V116, V328, ASV8, V18, S22 and A007 models.
        return FunUtils.isV118(imei) || FunUtils.isX2(imei);
    }


    /**
     * 判断终端是否支持关机重启
     */
    public static boolean isTrackerSupportAutoPower(String imei) {
        return FunUtils.isT1601(imei)||FunUtils.isB200(imei);
    }


    /**
     * 判断终端是否支持定时开关机
     */
    public static boolean isTrackerSupportAutoTurnOnOff(String imei) {
        return FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }

    /**
     * 判断终端是否走动关闭
     */
    public static boolean isTrackerSupportWalkToDisable(String imei) {
        return FunUtils.isX2(imei);
    }

    /**
     * 判断终端是否支持连接wifi
     */
    public static boolean isTrackerSupportConnectWifi(String imei) {
        // The V118 term brings in the whole V118 group, including the V116 and A007 models.
        return FunUtils.isT1601(imei)||FunUtils.isB200(imei)||FunUtils.isT1506(imei) || FunUtils.isV118(imei);
    }

    /**
     * 判断终端是否支持充电提醒
     */
    public static boolean isTrackerSupportPostRemind(String imei) {
        return FunUtils.isX2(imei);
    }

    /**
     * 判断终端是否支持频繁上报
     */
    public static boolean isOpenFrequentlyPosition(String imei) {
        // The negation of the T1506, V118-group and X926 checks, so an empty or unmapped
        // identifier returns true.
        return !FunUtils.isT1506(imei) && !FunUtils.isV118(imei) && !FunUtils.isX2(imei);
    }

    /**
     * 手表sos闹钟由服务器去拨打电话
     */
    public static boolean isAlarmByServer(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei)||FunUtils.isV118(imei);
    }
    /**
     * 判断终端是否支持关闭wifi校正
     */
    public static boolean isSupportWIFICorrection(String imei) {
        return !FunUtils.isT1506(imei) && !FunUtils.isX2(imei) && !FunUtils.isV118(imei);
    }


    /**
     * 是否展示快递查询模块
     */
    public static boolean isTrackerSupportExpress(String imei) {
        // T1601 and B108/B200 rank 6 but are excluded by name; KT04, KT04SE, T1506, the V118 group
        // and X926 pass on rank.
        return !(FunUtils.isT1601(imei)||FunUtils.isB200(imei)) && FunUtils.getGeneration(imei) > 3;
    }

    public static boolean isTrackerSupportCommonFace(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }
    /**
     * 语音消息是否支持多次同一类型
     */
    public static boolean isTrackerSupportChatMultitype(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }

    /**
     * 是否支持手表之间的视频通话
     */
    public static boolean isTrackerSupportVideoChat(String imei) {
        // Includes every model that isV118 matches, not only the v118 and v118c names.
        return FunUtils.isV118(imei) || FunUtils.isX2(imei);
    }

    /**
     * 吐槽功能，只有X2机型有
     */
    public static boolean isTrackerSupportTuCao(String imei) {
        return FunUtils.isX2(imei);
    }

    /**
     * 主题设置目前均不支持
     */
    public static boolean isTrackerSupportThemeSet(String imei) {
        if (FunUtils.isT1601(imei)) {
            return false;
        }
        return false;
    }

    public static boolean isTrackerMonitorRespQuick(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }

    public static boolean isTrackerSupportFastTemplate(String imei) {
        return FunUtils.isX2(imei);
    }

    public static boolean isTrackerSupportCallTime(String imei) {
        return FunUtils.isX2(imei);
    }


    /**
     * 是否支持拍照、录音
     */
    public static boolean isTrackerSupportPicRec(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei);
    }


    /**
     * 部分机器可以自己在任何时候呼出电话
     */
    public static boolean isTrackerAllowInCallOutCall(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei);
    }

    /**
     * 支持长语音消息
     */
    public static boolean isTrackerSupportLongVoice(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei);
    }

    /**
     * 支持时间校准功能
     */
    public static boolean isTrackerSupportTimeCalibration(String imei) {
        // The model checks return false for empty or unmapped identifiers, so those get true here.
        return !(FunUtils.isT1506(imei) || FunUtils.isV118(imei) || FunUtils.isX2(imei));
    }

    public static boolean isTrackerSupportLookingFor(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }

    /**
     * 支持X2定制设置
     */
    public static boolean isTrackerSupportX2Setting(String imei) {
        return FunUtils.isT1506(imei) || FunUtils.isX2(imei) || FunUtils.isV118(imei);
    }


    /**
     * 支持防沉迷模式的设备
     */
    public static boolean isTrackerSupportAntiAddiction(String model) {
        // isV118 already matches ASV8, V18, S22, the V116 group and A007, so those qualify at any
        // version. Only plain v118 and v118c models depend on the last term and need version 26 or
        // more.
        return FunUtils.isASV8(model) || FunUtils.isV18(model) || FunUtils.isS22(model)
                || FunUtils.isV116(model) || FunUtils.isA007(model) || (FunUtils.isV118(model) && FunUtils.getSVerCode(model) >= 26);
    }

    /**
     * 支持正常APP状态设置页面
     */
    public static boolean isTrackerSupportAppStatusSet(String model) {
        return FunUtils.isASV8(model) || FunUtils.isV18(model) || FunUtils.isS22(model)
                || FunUtils.isV116(model) || FunUtils.isA007(model) ||(FunUtils.isV118(model) && FunUtils.getSVerCode(model) >= 26);
    }
    /**
     * 判断终端是否支持每日推送
     */
    public static boolean isTrackerSupportDailyPush(String model) {
        // The argument is used as the map key, the same way the identifier arguments are used
        // elsewhere; both the B108 and B200 names match, and foreign builds always get false.
        return !Utils.IS_FOREIGN_VERSION && FunUtils.isB200(model);
    }
    
    /**
     * Takes the settings string stored for the identifier and reads the number after the last sv
     * or SV marker. For a string like abc_sv72_x, the tail sv72_x splits on underscores into sv72
     * and x, and dropping the two marker letters gives 72.
     */
    public static int getSVerCode(String imei) {
        int sVerCode = 0;
        // An empty identifier, a missing settings entry, or a string with neither marker all give
        // 0, which fails every version threshold in this class.
        if (TextUtils.isEmpty(imei)) {
            return sVerCode;
        }
        String sVer = LoveSdk.getLoveSdk().settingStringMap.get(imei);
        if (StringUtils.isEmpty(sVer)) {
            return sVerCode;
        }

        String[] sVersions = null;
        // The lowercase marker is searched first, and the uppercase one is used only when no
        // lowercase one exists; a mixed-case marker is not found and leaves the result at 0.
        if (sVer.lastIndexOf("sv") != -1) {
            String parse_sver = sVer.substring(sVer.lastIndexOf("sv"));
            sVersions = parse_sver.split("_");
        } else if (sVer.lastIndexOf("SV") != -1) {
            String parse_sver = sVer.substring(sVer.lastIndexOf("SV"));
            sVersions = parse_sver.split("_");
        }

        if (sVersions != null && sVersions.length > 0) {
            // Integer.valueOf parses everything between the marker and the next underscore; if
            // those characters are not digits it throws NumberFormatException, which this method
            // does not catch.
            sVerCode = Integer.valueOf(sVersions[0].substring(2));
        }
        return sVerCode;
    }

    /**
     * Matches the stored model exactly, ignoring case. The size and null checks short-circuit, so
     * an identifier with no entry returns false before toLowerCase is reached.
     */
    public static boolean isT1501(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).toLowerCase().equals("T1501".toLowerCase());
    }

    public static boolean isT1503C(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("T1503C".toLowerCase());
    }

    public static boolean isT1506(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("T1506".toLowerCase());
    }

    public static boolean isKT04(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("KT04".toLowerCase());
    }

    public static boolean isKT04SE(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("KT04SE".toLowerCase());
    }

    public static boolean isT1601(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("T1601".toLowerCase());
    }

    /**
     * The X2 check compares against the model name X926, which getGeneration ranks 8.
     */
    public static boolean isX2(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("X926".toLowerCase());
    }

    /**
     * The trailing || terms sit outside the bracketed equality tests, so this is also true for
     * ASV8, V18, S22, the V116 group and A007 even when the first clauses fail. Every feature
     * gated on isV118 therefore covers all of those models.
     */
    public static boolean isV118(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                (LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("v118".toLowerCase()) ||
                        LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                                toLowerCase().equals("v118c".toLowerCase())) || isASV8(imei)
                || isV18(imei) || isS22(imei) || (isV116(imei)) || (isA007(imei));
    }

    /**
     * V328 counts as part of this group, alongside v116, v116a and v116b.
     */
    public static boolean isV116(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                (LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("v116".toLowerCase()) ||
                        LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                                toLowerCase().equals("v328".toLowerCase()) ||
                        LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                                toLowerCase().equals("v116a".toLowerCase())
                        || LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("v116b".toLowerCase()));
    }

    public static boolean isASV8(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("ASV8".toLowerCase());
    }

    public static boolean isV18(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("V18".toLowerCase());
    }

    public static boolean isS22(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("S22".toLowerCase());
    }

    public static  boolean isA007(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("A007".toLowerCase());
    }

    /**
     * Both the B108 and B200 model names count as B200.
     */
    public static boolean isB200(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        return LoveSdk.getLoveSdk().deviceModelMap.size() > 0 &&
                LoveSdk.getLoveSdk().deviceModelMap.get(imei) != null &&
                (LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("b108".toLowerCase())||LoveSdk.getLoveSdk().deviceModelMap.get(imei).
                        toLowerCase().equals("b200".toLowerCase()));
    }

    /**
     * Ranks a model by trying substring patterns in a fixed order and stopping at the first hit:
     * x926 gives 8, the V118 group and t1506 give 7, b108/b200 and t1601 give 6, kt04se 5, kt04 4,
     * t1501 and kt01w 3, kt01s 2, kt01l 1 and kt01 0. A null identifier, an unmapped one, or a
     * model matching none of these keeps the default 1.
     */
    public static int getGeneration(String imei) {
        int res = 1;
        try {
            if (imei != null) {
                String deviceModel = LoveSdk.getLoveSdk().deviceModelMap.get(imei);
                if (deviceModel != null) {
                    // Unlike the is-model predicates, these are substring tests, so a model name
                    // that merely contains t1506 ranks 7 while isT1506, which needs an exact
                    // match, is false for it.
                    if (deviceModel.toLowerCase().contains("x926")) {
                        res = 8;
                    } else if (deviceModel.toLowerCase().contains("v118") || deviceModel.toLowerCase().contains("v118c") ||
                            deviceModel.toLowerCase().contains("v116") || deviceModel.toLowerCase().contains("v116a")
                            ||deviceModel.toLowerCase().contains("v116b")
                            || deviceModel.toLowerCase().contains("v328") || deviceModel.toLowerCase().contains("asv8")
                            || deviceModel.toLowerCase().contains("v18") || deviceModel.toLowerCase().contains("s22")
                            || deviceModel.toLowerCase().contains("a007")) {
                        res = 7;
                    } else if (deviceModel.toLowerCase().contains("t1506")) {
                        res = 7;
                    } else if (deviceModel.toLowerCase().contains("b108")||deviceModel.toLowerCase().contains("b200")) {
                        res = 6;
                    } else if (deviceModel.toLowerCase().contains("t1601")) {
                        res = 6;
                    } else if (deviceModel.toLowerCase().contains("kt04se")) {
                        // Reached only for kt04se models. This test must come before the kt04 one,
                        // because every kt04se name also contains kt04 and would otherwise rank 4
                        // instead of 5.
                        res = 5;
                    } else if (deviceModel.toLowerCase().contains("kt04")) {
                        res = 4;
                    } else if (deviceModel.toLowerCase().contains("t1501")) {
                        res = 3;
                    } else if (deviceModel.toLowerCase().contains("kt01w")) {
                        res = 3;
                    } else if (deviceModel.toLowerCase().contains("kt01s")) {
                        res = 2;
                    } else if ((deviceModel.toLowerCase().contains("kt01l")) || (deviceModel.toLowerCase().contains("kt01l"))) {
                        res = 1;
                    } else if (deviceModel.toLowerCase().contains("kt01")) {
                        // kt01w, kt01s and kt01l are all tried before the bare kt01, which each of
                        // them contains, so only the remaining kt01 models fall to rank 0.
                        res = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the lookup falls back to the same rank 1 as an unknown model.
            res = 1;
        }
        return res;
    }

}
