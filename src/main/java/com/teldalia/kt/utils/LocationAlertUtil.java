/*
 * Turns each location report from a watch into daily home and school events, such as on the way to
 * school, arrived late or arrived home. A report is used only if it is dated today and today is a
 * reminder day. Its place (near home, near school, on the way) and time band (before school,
 * school hours, after school, after the home time) are combined into an event. Today's events are
 * stored in the "localert" SharedPreferences under the wearer's record id as a JSON array of
 * single-entry maps {wearerid: "time;TYPE"}. This list suppresses repeats and out-of-order events
 * before a notification or broadcast is sent.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocationAlert;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.service.LoveAroundService;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAlertUtil {
	/**
	 * Scratch state shared by all callers. logTypeState keeps its value between calls because it
	 * is reassigned only when both statuses are non-null.
	 */
	private static locationStatus locationState;
	private static timeStatus timeState;
	private static logType logTypeState;

	public enum locationStatus {
		LOCATION_IN_HOME, LOCATION_IN_SCHOOL, LOCATION_ON_WAY
	}

	public enum timeStatus {
		TIME_ON_WAY_SCHOOL, TIME_AT_SCHOOL, TIME_ON_WAY_HOME, TIME_AT_HOME
	}

	public enum logType {
		LOG_ON_WAY_SCHOOL, LOG_ARRIVED_SCHOOL_LATE, LOG_ARRIVED_SCHOOL, LOG_ON_WAY_HOME, LOG_ARRIVED_HOME_LATE, LOG_ARRIVED_HOME, Log_UNKNOWN
	}

	
	public static ArrayList<logType> logTypeList = new ArrayList<logType>();
	public static ArrayList<String> logTimes = new ArrayList<String>();

	/**
	 * Entry point for each location report. It returns early when there is no alert or no report
	 * time, and does nothing unless the report is dated today. On reminder days it drops stored
	 * events from other days, classifies the position and time, and saves the resulting event; on
	 * other days it only drops old events.
	 */
	public static void checkLocationAlertLocation(Context context, TrackerLeastData mTrackerLeastDataUser,
			String wearerid) {
		LocationAlert mLocationAlert = LoveSdk.getLoveSdk().getLocationAlertByImei(wearerid);
		if (mLocationAlert == null || mTrackerLeastDataUser.time == null
				|| mTrackerLeastDataUser.time.equals("")) {
			return;
		}
		if (checkTime(mTrackerLeastDataUser.time)) {
			int nowFormatTime = getFormatTime(mTrackerLeastDataUser.time);
			if (isRemindDay(mLocationAlert)) {
				clearLogType(context, wearerid, mTrackerLeastDataUser.time);
				locationState = getLocationStatus(mLocationAlert, mTrackerLeastDataUser);
				timeState = getTimeStatus(mLocationAlert, nowFormatTime);
				if (locationState != null && timeState != null) {
					logTypeState = getLogType(locationState, timeState);
				}
				if (logTypeState != null) {
					saveLogType(logTypeState, wearerid, mTrackerLeastDataUser, context);
				}
			}else{
			    clearLogType(context, wearerid, mTrackerLeastDataUser.time);
			}
		}
	}

	/**
	 * Compares the report's date prefix with today's date. Times of 12 characters or fewer are
	 * read as yyMMdd followed by the rest, longer ones as yyyyMMdd followed by the rest, and
	 * today's date is formatted the same way. The time must hold at least 6 or 8 characters
	 * respectively.
	 */
	public static boolean checkTime(String nowTime) {
		String checkNowTime = "";
		if (nowTime.length() <= 12) {
			checkNowTime = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()));
		} else if (nowTime.length() > 12) {
			checkNowTime = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
		}

		String deviceTime = "";
		if (nowTime.length() <= 12) {
			deviceTime = nowTime.substring(0, 6);
		} else if (nowTime.length() > 12) {
			deviceTime = nowTime.substring(0, 8);
		}

		if (checkNowTime.equals(deviceTime)) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts the hour-minute digits as an int: positions 6 to 9 for short times and 8 to 11 for
	 * long ones, so 07:45 becomes 745. An empty string gives 0.
	 */
	private static int getFormatTime(String timeStr) {
		if (TextUtils.isEmpty(timeStr))
			return 0;
		String format_time = "";
		if (timeStr.length() > 12) {
			format_time = timeStr.substring(8, 12);
		} else if (timeStr.length() <= 12) {
			format_time = timeStr.substring(6, 10);
		}
		return Integer.parseInt(format_time);
	}

	/**
	 * noticeTrigger holds one character per weekday, indexed by Calendar.DAY_OF_WEEK minus 1, so
	 * index 0 is Sunday and index 6 is Saturday. A '1' at today's index makes today a reminder
	 * day.
	 */
	private static boolean isRemindDay(LocationAlert mLocationAlert) {
		if (mLocationAlert == null) {
			return false;
		}
		String trigger = mLocationAlert.noticeTrigger;
		if (TextUtils.isEmpty(trigger)) {
			return false;
		}
		Calendar ca = Calendar.getInstance();
		int dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
		if (("" + trigger.charAt(dayOfWeek - 1)).equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Picks the nearer of home and school, then reports being there only when closer than
	 * deviation meters. With home 50 m, school 900 m and deviation 100 the result is
	 * LOCATION_IN_HOME; with home at 150 m it is LOCATION_ON_WAY. Equal distances are judged
	 * against school.
	 */
	public static locationStatus getLocationStatus(LocationAlert mLocationAlert,
			TrackerLeastData mTrackerLeastDataUser) {
		int deviation = mLocationAlert.deviation;
		LatLng homeLatlng = new LatLng(mLocationAlert.homeLat, mLocationAlert.homeLon);
		LatLng schoolLatlng = new LatLng(mLocationAlert.schoolLat, mLocationAlert.schoolLon);
		LatLng deviceLatlng = new LatLng(mTrackerLeastDataUser.loc.getLat(), mTrackerLeastDataUser.loc.getLon());
		float distanceHome = AMapUtils.calculateLineDistance(homeLatlng, deviceLatlng);
		float distanceSchool = AMapUtils.calculateLineDistance(schoolLatlng, deviceLatlng);
		if (distanceHome < distanceSchool) {
			if (distanceHome < deviation) {
				return locationStatus.LOCATION_IN_HOME;
			} else {
				return locationStatus.LOCATION_ON_WAY;
			}
		} else {
			if (distanceSchool < deviation) {
				return locationStatus.LOCATION_IN_SCHOOL;
			} else {
				return locationStatus.LOCATION_ON_WAY;
			}
		}
	}

	/**
	 * Reads the first four digits of each alert time as HHmm and places nowTime in the bands
	 * before school, school to out, out to home, and home onwards. With school 800, out 1630 and
	 * home 1800, a nowTime of 745 gives TIME_ON_WAY_SCHOOL and 1700 gives TIME_ON_WAY_HOME. When
	 * the three times are not in that order, some values match no band and null is returned.
	 */
	public static timeStatus getTimeStatus(LocationAlert mLocationAlert, int nowTime) {
		int formatHomeTime = Integer.parseInt(mLocationAlert.inHomeTime.substring(0, 4));
		int formatSchoolTime = Integer.parseInt(mLocationAlert.inSchoolTime.substring(0, 4));
		int formatOutTime = Integer.parseInt(mLocationAlert.outSchoolTime.substring(0, 4));
		timeStatus mTimeStatus = null;
		if (nowTime < formatSchoolTime) {
			mTimeStatus = timeStatus.TIME_ON_WAY_SCHOOL;
		} else if (nowTime < formatOutTime && nowTime >= formatSchoolTime) {
			mTimeStatus = timeStatus.TIME_AT_SCHOOL;
		} else if (nowTime < formatHomeTime && nowTime >= formatOutTime) {
			mTimeStatus = timeStatus.TIME_ON_WAY_HOME;
		} else if (nowTime >= formatHomeTime) {
			mTimeStatus = timeStatus.TIME_AT_HOME;
		}
		return mTimeStatus;
	}

	/**
	 * Maps each time band and place to an event. Being home or on the way before school is
	 * LOG_ON_WAY_SCHOOL, and not being at school during school hours is LOG_ARRIVED_SCHOOL_LATE.
	 * Being anywhere but home after the home time is LOG_ARRIVED_HOME_LATE.
	 */
	public static logType getLogType(locationStatus locationStatus, timeStatus timeStatus) {
		logType mlogType = null;
		switch (timeStatus) {
		case TIME_ON_WAY_SCHOOL:
			switch (locationStatus) {
			case LOCATION_IN_HOME:
				mlogType = logType.LOG_ON_WAY_SCHOOL;
				break;
			case LOCATION_ON_WAY:
				mlogType = logType.LOG_ON_WAY_SCHOOL;
				break;
			case LOCATION_IN_SCHOOL:
				mlogType = logType.LOG_ARRIVED_SCHOOL;
				break;
			}
			break;
		case TIME_AT_SCHOOL:
			switch (locationStatus) {
			case LOCATION_IN_HOME:
				mlogType = logType.LOG_ARRIVED_SCHOOL_LATE;
				break;
			case LOCATION_ON_WAY:
				mlogType = logType.LOG_ARRIVED_SCHOOL_LATE;
				break;
			case LOCATION_IN_SCHOOL:
				mlogType = logType.LOG_ARRIVED_SCHOOL;
				break;
			}
			break;
		case TIME_ON_WAY_HOME:
			switch (locationStatus) {
			case LOCATION_IN_HOME:
				mlogType = logType.LOG_ARRIVED_HOME;
				break;
			case LOCATION_ON_WAY:
				mlogType = logType.LOG_ON_WAY_HOME;
				break;
			// Being at school during the way-home band yields null, so no event is saved.
			case LOCATION_IN_SCHOOL:

				break;
			}
			break;
		case TIME_AT_HOME:
			switch (locationStatus) {
			case LOCATION_IN_HOME:
				mlogType = logType.LOG_ARRIVED_HOME;
				break;
			case LOCATION_ON_WAY:
				mlogType = logType.LOG_ARRIVED_HOME_LATE;
				break;
			case LOCATION_IN_SCHOOL:
				mlogType = logType.LOG_ARRIVED_HOME_LATE;
				break;
			}
			break;
		}
		return mlogType;
	}

	/**
	 * notifyType 4 marks events that are stored and broadcast but never shown as a notification;
	 * the other events pass codes 0 to 3 to the notifier.
	 */
	private static void saveLogType(logType mlogType, String wearerid, TrackerLeastData mTrackerLeastDataUser,
			Context context) {
		String locLog = null;
		int notifyType = 4;
		switch (mlogType) {
		case LOG_ON_WAY_SCHOOL:
			locLog = "LOG_ON_WAY_SCHOOL";
			notifyType = 4;
			break;
		case LOG_ARRIVED_SCHOOL_LATE:
			locLog = "LOG_ARRIVED_SCHOOL_LATE";
			notifyType = 0;
			break;
		case LOG_ARRIVED_SCHOOL:
			locLog = "LOG_ARRIVED_SCHOOL";
			notifyType = 1;
			break;
		case LOG_ON_WAY_HOME:
			locLog = "LOG_ON_WAY_HOME";
			notifyType = 4;
			break;
		case LOG_ARRIVED_HOME_LATE:
			locLog = "LOG_ARRIVED_HOME_LATE";
			notifyType = 2;
			break;
		case LOG_ARRIVED_HOME:
			locLog = "LOG_ARRIVED_HOME";
			notifyType = 3;
			break;
		}
		// Only events that pass this check go on. Each one is stored before any notification, so
		// later reports on the same day are suppressed.
		if (isLogTypeInArray(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid), locLog, mTrackerLeastDataUser.time, wearerid)) {
			if (mTrackerLeastDataUser.time == null || mTrackerLeastDataUser.time == "") {
				return;
			}
			initLogType(context, mlogType, mTrackerLeastDataUser.time, wearerid);
			Log.e("logTypeState", "logTypeState----->" + mlogType);
			// Notifications need the wearer's alert switch set to 1. They go out as a broadcast
			// while LoveAroundService.isActivityPager is true, and as a system notification
			// otherwise.
			if(LoveSdk.getLoveSdk().getLocationAlertSwitch(wearerid) == 1){
			    if(notifyType != 4){
    				if(LoveAroundService.isActivityPager){
    					SendBroadcasts.sendLocAlertNotify(context, LoveSdk.getLoveSdk().getWearerDisplayName(wearerid), notifyType);
    				}else{
    					NotifiMessage.notifyLocAlert(context, LoveSdk.getLoveSdk().getWearerDisplayName(wearerid), notifyType);
    				}
			    }
			}
			
			// The update broadcast is sent for every stored event, even when the switch is off or
			// notifyType is 4.
			SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertupdateloc", context, null, null);
		}
	}

	/**
	 * Removes stored events whose date differs from nowtime's date, so afterwards the store holds
	 * only that day's events. Each step reloads and rewrites the preferences, and any exception
	 * ends the cleanup silently.
	 */
	public static void clearLogType(Context context, String wearerid, String nowtime) {
		try {
			List<Map<String, String>> info2 = new ArrayList<Map<String, String>>();
			info2 = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid));
			if (info2 != null && info2.size() > 0) {
				for (int i = info2.size() - 1; i >= 0; i--) {
					int dateLen = nowtime.length() > 12 ? 8 : 6;
					String info_time = getLogTypeTime(context, wearerid, i, dateLen);
					// Compares the whole date, 6 characters for yyMMdd times and 8 for yyyyMMdd
					// times.
					if (!info_time.equals(nowtime.substring(0, dateLen))) {
						// Walking backwards keeps the lower indexes valid after each removal.
						clearLogTypeInfo(context, wearerid, i);
					}
				}
			}
		} catch (Exception mException) {
		}

	}

	/**
	 * Appends one entry {wearerid: "time;TYPE"} to the stored list and rewrites the whole list
	 * under the wearer's record id.
	 */
	private static void initLogType(Context context, logType locLog, String locTime, String wearerid) {
		List<Map<String, String>> info = new ArrayList<Map<String, String>>();
		Map<String, String> mMap = new HashMap<String, String>();
		info = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid));
		mMap.clear();
		mMap.put(wearerid, locTime + ";" + locLog);
		if (mMap != null && mMap.size() > 0) {
			info.add(mMap);
		}
		saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid), info);
	}

	/**
	 * Returns true when logTypeVal should be recorded, and true whenever nothing is stored yet. An
	 * on-the-way event is refused once any arrival at that place is stored, and a late arrival is
	 * refused once an on-time arrival is stored. Any event is refused once the same type is
	 * stored. Every stored entry must hold a value under wearerid in the form time;TYPE.
	 */
	public static boolean isLogTypeInArray(Context context, String recordID, String logTypeVal, String locTime,
			String wearerid) {
		boolean isArray = true;
		List<Map<String, String>> info2 = new ArrayList<Map<String, String>>();
		info2 = getLogTypeInfo(context, recordID);
		if (info2 != null && info2.size() > 0) {
			if (logTypeVal.equals("LOG_ON_WAY_SCHOOL")) {

				for (int i = 0; i < info2.size(); i++) {
					if (info2.get(i).get(wearerid).split(";")[1].equals("LOG_ARRIVED_SCHOOL")
							|| info2.get(i).get(wearerid).split(";")[1].equals("LOG_ARRIVED_SCHOOL_LATE")) {
						return false;
					}
				}
			}
			if (logTypeVal.equals("LOG_ON_WAY_HOME")) {
				for (int i = 0; i < info2.size(); i++) {
					if (info2.get(i).get(wearerid).split(";")[1].equals("LOG_ARRIVED_HOME")
							|| info2.get(i).get(wearerid).split(";")[1].equals("LOG_ARRIVED_HOME_LATE")) {
						return false;
					}
				}
			}
			boolean canArrivedSchoolLate = true;
			if (logTypeVal.equals("LOG_ARRIVED_SCHOOL_LATE")) {
				for (int i = 0; i < info2.size(); i++) {
					if (info2.get(i).get(wearerid).split(";")[1].equals("LOG_ARRIVED_SCHOOL")) {
						canArrivedSchoolLate = false;
					}
				}
			}
			boolean canArrivedHomeLate = true;
			if (logTypeVal.equals("LOG_ARRIVED_HOME_LATE")) {
				for (int i = 0; i < info2.size(); i++) {
					if (info2.get(i).get(wearerid).split(";")[1].equals("LOG_ARRIVED_HOME")) {
						canArrivedHomeLate = false;
					}
				}
			}
			if (canArrivedSchoolLate && canArrivedHomeLate) {
				for (int i = 0; i < info2.size(); i++) {
					if (info2.get(i).get(wearerid).split(";")[1].equals(logTypeVal)) {
						isArray = false;
					}
				}
			} else {
				isArray = false;
			}
		}

		return isArray;

	}

	/**
	 * Writes each map as one JSON object into an array string under someKey in the "localert"
	 * preferences; commit writes synchronously.
	 */
	public static void saveLogTypeInfo(Context context, String someKey, List<Map<String, String>> info) {
		JSONArray array = new JSONArray();
		JSONObject jsonObject;
		for (int i = 0; i < info.size(); i++) {
			Iterator<Map.Entry<String, String>> it = info.get(i).entrySet().iterator();
			jsonObject = new JSONObject();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException mJSONException) {
				}
			}
			array.put(jsonObject);
		}
		SharedPreferences sp = context.getSharedPreferences("localert", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(someKey, array.toString());
		edit.commit();
	}

	/**
	 * Parses that string back into maps. A missing key reads as an empty string, which fails to
	 * parse and gives an empty list. A parse error keeps the entries read before it.
	 */
	public static List<Map<String, String>> getLogTypeInfo(Context context, String someKey) {
		List<Map<String, String>> info = new ArrayList<Map<String, String>>();
		SharedPreferences sp = context.getSharedPreferences("localert", 0);
		String jsonString = sp.getString(someKey, "");
		JSONArray mJsonArray;
		try {
			mJsonArray = new JSONArray(jsonString);
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject jsonObject = mJsonArray.getJSONObject(i);
				Map<String, String> nAimames = new HashMap<String, String>();
				JSONArray mJSONArray = jsonObject.names();
				if (mJSONArray != null) {
					for (int j = 0; j < mJSONArray.length(); j++) {
						String key = mJSONArray.getString(j);
						String value = jsonObject.getString(key);
						nAimames.put(key, value);
					}
				}
				info.add(nAimames);
			}

		} catch (JSONException mJSONException) {
		}
		return info;
	}

	/**
	 * type is the entry index; returns the first dateLen characters of that entry's time, or null
	 * when nothing is stored.
	 */
	public static String getLogTypeTime(Context context, String wearerid, int type, int dateLen) {
		List<Map<String, String>> infoTime = new ArrayList<Map<String, String>>();
		infoTime = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid));
		String TypeTimeVal = null;
		if (infoTime != null && infoTime.size() > 0) {
			TypeTimeVal = infoTime.get(type).get(wearerid).split(";")[0].substring(0, dateLen);
		}
		return TypeTimeVal;
	}

	/**
	 * Empties the wearer's stored list, writing only when it had entries.
	 */
	public static void clearLogTypeInfo(Context context, String wearerid) {
		List<Map<String, String>> infotemp = new ArrayList<Map<String, String>>();
		infotemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid));
		if (infotemp != null && infotemp.size() > 0) {
			infotemp.clear();
			saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid), infotemp);
		}

	}

	/**
	 * Removes the entry at index type and always writes the list back.
	 */
	public static void clearLogTypeInfo(Context context, String wearerid, int type) {
		List<Map<String, String>> infotemp = new ArrayList<Map<String, String>>();
		infotemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid));
		if (infotemp != null && infotemp.size() > 0) {
			infotemp.remove(type);
		}
		saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(wearerid), infotemp);

	}
}
