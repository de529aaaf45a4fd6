/*
 * Builds and posts status-bar notifications for watch and device events such as low battery,
 * leaving an area, disconnections, voice messages and location alerts. Most public methods choose
 * the activity a tap opens: MainActivity, or the map activity when Utils.IS_SDK is set. They then
 * fill in localized text and hand off to one of two private useNotifi overloads. Those overloads
 * read the user's reminder preference to decide on sound and vibration, wrap the intent in a
 * PendingIntent and post it, either under fixed id 0 or under an id the caller supplies.
 * notifyBleDisconnected builds its notification itself and does not read the reminder preference.
 */
package com.teldalia.kt.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.longsocket.SocketManager;

public class NotifiMessage { 
    /**
     * Reassigned from getSystemService on every post, so it holds whatever manager was fetched
     * last; every method here assigns it before using it.
     */
    public static NotificationManager mNotificationManager;
    public static final String mTargetClassName = "com.teldalia.kt.activity.MainActivity";
    /**
     * Used in place of mTargetClassName whenever Utils.IS_SDK is true; both names are resolved
     * against the package of the context passed in.
     */
    public static final String mSDKTargetClassName = "com.teldalia.kt.loc.activity.LocationAMapActivity";

    /**
     * Picks the small icon from Utils.currentProducts; equals is called on the literal, so a null
     * product name falls through to the default logo instead of throwing.
     */
    public static int getIcon() {
        if (("aloes").equals(Utils.currentProducts)) {
            return R.drawable.ic_aloes_logo;
        } else if (("hoot").equals(Utils.currentProducts)) { 
            return R.drawable.ic_hoot_logo;
        }  else if (("haipai").equals(Utils.currentProducts)) { 
            return R.drawable.ic_haipai_logo;
        } else if (("amoi").equals(Utils.currentProducts)) { 
            return R.drawable.ic_amoi_logo;
        } else {
            return R.drawable.logo;
        }
    }

    public static void notifyKotOffLine(Context context) {
        Intent intent = new Intent();
        // Checked on each call, so the target activity follows the current value of Utils.IS_SDK.
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // The same string serves as ticker and as body text.
        useNotifi(context, getIcon(),
                context.getString(R.string.dialog_err_more_user_login),
                context.getString(R.string.dialog_err_title),
                context.getString(R.string.dialog_err_more_user_login), intent);
    }
    /**
     * power notify.
     */
    public static void notifyPower(Context context, int power, String watchNick) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // Ticker and body use the same format but differ in the last argument: the ticker gets the
        // int, the body gets a string with a percent sign, so power 20 gives 20 in the ticker and
        // "20%" in the body.
        useNotifi(context, getIcon(),
                String.format(context.getString(R.string.power_notify_power), watchNick, power),
                context.getString(R.string.title_warning),
                String.format(context.getString(R.string.power_notify_power), watchNick, power + "%"),
                intent);
    }
    
    /**
     * hit notify.
     */
    public static void notifyHit(Context context, int hit, String watchNick) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // Only the watch nickname is formatted into the text.
        useNotifi(context, getIcon(),
                String.format(context.getString(R.string.hit_notify_level), watchNick),
                context.getString(R.string.title_warning),
                String.format(context.getString(R.string.hit_notify_level), watchNick),
                intent);
    }
    
    /**
     * blu disconnected notify.
     */
    public static void notifyBluDisconnect(Context context) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        useNotifi(context, getIcon(),
                context.getString(R.string.blu_notify_dis),
                context.getString(R.string.title_warning),
                context.getString(R.string.blu_notify_dis),
                intent);
    }

    /**
     * 手表脱落提醒.
     */
    public static void notifyWatchDisconnect(Context context, String watchNick) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // Adds a "disconnect" string extra that the opened activity can read from its intent.
        intent.putExtra("disconnect", "The watch disconnect");
        useNotifi(context, getIcon(),
                String.format(context.getString(R.string.watch_taken_off), watchNick),
                context.getString(R.string.title_warning),
                String.format(context.getString(R.string.watch_taken_off), watchNick),
                intent);
    }
    
	/**
	 *  notify out of area.
	 */
	public static void notifiOutOfArea(Context context, String imei, String nickname, String alert) {
		Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // NEW_TASK allows the activity to be started from a context that is not an activity, such
        // as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Records the out-of-area event in shared preferences through Utils, passing the imei,
        // key_out_area and SocketManager.loginMethod, before anything is posted.
        Utils.setSharedPreferencesAll(context, imei, "key_out_area", SocketManager.loginMethod);
        
        // When FunUtils reports the alarm as coming from the server, its alert text is shown as
        // is; otherwise the alert is framed between out_of_areas, formatted with the nickname, and
        // out_of_areas2.
        if(FunUtils.isAlarmByServer(imei)){
            useNotifi(context, getIcon(),alert,
                    context.getString(R.string.title_warning), alert,
                    intent);
        }else{
            useNotifi(
                    context,
                    getIcon(),
                    String.format(context.getString(R.string.out_of_areas), nickname)
                            + alert
                            + context.getString(R.string.out_of_areas2),
                    context.getString(R.string.title_warning),
                    String.format(context.getString(R.string.out_of_areas), nickname)
                            + alert
                            + context.getString(R.string.out_of_areas2),
                    intent);
        }
        
	}
    
    /*
     * 语音聊天消息通知
     */
    public static void notifyVoice(Context context, int sameCode, String msg) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.teldalia.kt.loc.activity.VoiceChatActivity");
        // The msg argument travels to the chat screen as the "imei" extra.
        intent.putExtra("imei", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses sameCode as the notification id, so alerts with different codes stay side by side
        // while a repeated code replaces the earlier one.
        useNotifi(context, getIcon(), context.getString(R.string.notify_new_voice), 
                context.getString(R.string.notify_new_voice), 
                context.getString(R.string.notify_new_voice_msg), intent, sameCode);
    }
    
    /*
     * xd语音聊天消息通知
     */
    public static void notifyXdChat(Context context, int sameCode, String msg) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.teldalia.kt.loc.activity.LiveChatActivity");
        // The msg argument is passed as the "imei" extra, as in notifyVoice.
        intent.putExtra("imei", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        useNotifi(context, getIcon(), context.getString(R.string.notify_new_xd_voice), 
                context.getString(R.string.notify_new_xd_voice), 
                context.getString(R.string.notify_new_voice_msg), intent, sameCode);
    }
    
    /*
     * 收到资费返回结果
     */
    public static void notifyTariffResult(Context context, String imei, String noticeMessage) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.teldalia.kt.loc.activity.QueryChargeActivity");
        intent.putExtra("imei", imei);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Posted with id 0, so it replaces any notification from the six-argument useNotifi and is
        // replaced by them; the service message is both ticker and title.
        useNotifi(context, getIcon(), noticeMessage, 
                noticeMessage, 
                context.getString(R.string.notify_new_voice_msg), intent, 0);
    }
    
    /**
     * Posts under fixed id 0, so each call replaces whatever this class last posted with id 0. The
     * third parameter is the ticker text shown as the notification arrives.
     */
    private static void useNotifi(Context context, int icon,
            CharSequence CharSequence, CharSequence contentTitle,
            CharSequence contentText, Intent intent) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification phoneChagneNotification = new Notification(icon,
                CharSequence, System.currentTimeMillis());
        // Reminder preference, defaulting to 0: 0 gives sound and vibration, 1 sound only, 2
        // vibration only, any other value neither.
        int reminderType = Utils.getIntSharedPreferences(context,
                "key_reminder", 0, SocketManager.loginMethod);
        if (reminderType == 0 || reminderType == 1) {
            phoneChagneNotification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (reminderType == 0 || reminderType == 2) {
            // Waits 1000 ms, vibrates 1000 ms, pauses 1000 ms, then vibrates 1000 ms once more;
            // without FLAG_INSISTENT the pattern does not repeat.
            phoneChagneNotification.vibrate = new long[] { 1000, 1000, 1000,
                    1000 };
        }
        // Removes the notification when the user taps it.
        phoneChagneNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an intent
        // equal apart from extras is reused, and its extras are replaced with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        phoneChagneNotification.setLatestEventInfo(context, contentTitle,
                contentText, pendingIntent);
        mNotificationManager.notify(0, phoneChagneNotification);
    }
    
    /*
     * 查询手表到某一位置
     */
    public static void notifyPositionMark(Context context, String nick, String mark) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // The ticker joins nick, position_to and mark directly, while the body formats mark into
        // position_to_notify; the title is push_wifi_mark_notify, not the warning title.
        useNotifi(context, getIcon(),
                nick + context.getString(R.string.position_to) + mark,
                context.getString(R.string.push_wifi_mark_notify),
                nick + String.format(context.getString(R.string.position_to_notify), mark),
                intent);
    }
    
    /**
     * Same steps as the six-argument overload, except that the notification id comes from
     * sameCode, which lets callers keep separate notifications or replace one in particular.
     */
    private static void useNotifi(Context context, int icon,
            CharSequence CharSequence, CharSequence contentTitle,
            CharSequence contentText, Intent intent, int sameCode) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification phoneChagneNotification = new Notification(icon,
                CharSequence, System.currentTimeMillis());
        int reminderType = Utils.getIntSharedPreferences(context,
                "key_reminder", 0, SocketManager.loginMethod);
        if (reminderType == 0 || reminderType == 1) {
            phoneChagneNotification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (reminderType == 0 || reminderType == 2) {
            phoneChagneNotification.vibrate = new long[] { 1000, 1000, 1000,
                    1000 };
        }
        phoneChagneNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        phoneChagneNotification.setLatestEventInfo(context, contentTitle,
                contentText, pendingIntent);
        // A sameCode of 0 shares the slot used by the six-argument overload.
        mNotificationManager.notify(sameCode, phoneChagneNotification);
    }
    
    /**
     * 手机端BLE连接断开
     * @param context
     */
    public static void notifyBleDisconnected(Context context, String imei){
        Log.d("zdk", "notifyBleDisconnected");  
        Vibrator myVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
         
        // Marks the watch's BLE link inactive in LoveSdk before the notification is posted.
        LoveSdk.getLoveSdk().markBleInactive(imei);
        // BROUGHT_TO_FRONT is the only flag set on this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The wearer name looked up by imei is formatted into blu_notify_dis; the same message
        // serves as ticker and body.
        String message = String.format(context.getString(R.string.blu_notify_dis), LoveSdk.getLoveSdk().getWearerNameByImei(imei));

        // Built directly instead of through useNotifi, so the reminder preference is not read and
        // no sound or vibration is set.
        Notification phoneChagneNotification =
                new Notification(getIcon(), message, System.currentTimeMillis());
      
        phoneChagneNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);   
        phoneChagneNotification.setLatestEventInfo(context, context.getString(R.string.title_warning), message, pendingIntent);
        // Id 0 shares the slot with the fixed-id posts from useNotifi.
        mNotificationManager.notify(0, phoneChagneNotification);
    }

    /**
     * 手表端发手势解锁消息
     * @param context
     * @param extras
     */
    public static void notifyGestureReq(Context context, Bundle extras) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // Extras from the watch's gesture request are copied onto the intent for the opened
        // activity.
        intent.putExtras(extras);
        // CLEAR_TOP finishes activities above an existing instance of the target so that instance
        // comes to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        useNotifi(context, getIcon(),
                context.getString(R.string.req_gesture),
                context.getString(R.string.title_warning),
                context.getString(R.string.req_gesture), intent);
    }

    
    public static void notifyPosition(Context context, String nickName, String type) {
        
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // Ticker and body are both the nickname followed by position_to_notify formatted with
        // type.
        useNotifi(context, getIcon(),
        		nickName + String.format(context.getString(R.string.position_to_notify), type),
                context.getString(R.string.title_warning),
                nickName + String.format(context.getString(R.string.position_to_notify), type),
                intent);
    }

    /**
     * 位置告警提醒
     * @param context
     * @param description
     * @param type
     */
    public static void notifyLocAlert(Context context, String description, int type){
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }

        // Types 0 to 3 select localert_latetschool_notify, localert_school_notify,
        // localert_latetohome_notify and localert_home_notify in that order; any other type posts
        // nothing.
        if(type == 0){
            useNotifi(context, getIcon(), 
                    String.format(context.getString(R.string.localert_latetschool_notify), description),
                    context.getString(R.string.title_warning),
                    String.format(context.getString(R.string.localert_latetschool_notify), description),
                    intent);
        }else if(type == 1){
            useNotifi(context, getIcon(), 
                    String.format(context.getString(R.string.localert_school_notify), description),
                    context.getString(R.string.title_warning),
                    String.format(context.getString(R.string.localert_school_notify), description),
                    intent);
        }else if(type == 2){
            useNotifi(context, getIcon(), 
                    String.format(context.getString(R.string.localert_latetohome_notify), description),
                    context.getString(R.string.title_warning),
                    String.format(context.getString(R.string.localert_latetohome_notify), description),
                    intent);
        }else if(type == 3){
            useNotifi(context, getIcon(), 
                    String.format(context.getString(R.string.localert_home_notify), description),
                    context.getString(R.string.title_warning),
                    String.format(context.getString(R.string.localert_home_notify), description),
                    intent);
        }
    }
    
	/*
	 * new location alert
	 */
	public static void notifyNewLocAlert(Context context, String imei,
			String description) {
		Intent intent = new Intent();
		if (Utils.IS_SDK) {
			intent.setClassName(context, mSDKTargetClassName);
		} else {
			intent.setClassName(context, mTargetClassName);
		}
		// Text is the imei, three spaces, then the description, so imei 123 and description "left"
		// give "123   left".
		useNotifi(context, getIcon(), imei+"   "+ description,
				context.getString(R.string.title_warning),
				imei+"   "+description, intent);
	}

	/*
     * watch shutdown.
     */
    public static void notifyTrackerShutdown(Context context, String imei, String toastContent) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // The ticker shows only toastContent; the body puts the wearer name in double quotes
        // before it, so Tom and " is off" give "Tom" is off.
        useNotifi(context, getIcon(), toastContent,
                context.getString(R.string.title_warning),
                "\"" + LoveSdk.getLoveSdk().getWearerNameByImei(imei) + "\"" + toastContent, intent);
    }

	public static void notifyNewBleFriend(Context context, String display, String numberBle) {
		Intent intent = new Intent();
		if (Utils.IS_SDK) {
			intent.setClassName(context, mSDKTargetClassName);
		} else {
			intent.setClassName(context, mTargetClassName);
		}
		// numberBle is both ticker and body under the warning title.
		useNotifi(context, getIcon(), numberBle,
				context.getString(R.string.title_warning), numberBle, intent);
	}
	
	public static void notifyCommonMsg(Context context, String message) {
        Intent intent = new Intent();
        if (Utils.IS_SDK) {
            intent.setClassName(context, mSDKTargetClassName);
        } else {
            intent.setClassName(context, mTargetClassName);
        }
        // The caller's message is both ticker and body under the warning title.
        useNotifi(context, getIcon(), message,
                context.getString(R.string.title_warning),
                message, intent);
    }
}
