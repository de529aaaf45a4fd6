/*
 * Decides whether a tracked device has left its alert areas and raises an out-of-area alert once
 * per change. checkAreaAlert takes the device's latest location and tests it against each area
 * polygon with AreaLine. It then hands the chosen area id and status to checkArea, which compares
 * them with the record in the "AreaAlertUtil" SharedPreferences and reports whether anything
 * changed. Only a change to OUTAREA, with "key_area_on" equal to 1, leads to a broadcast or a
 * notification. IMEI, mAreaName, AREA_STATUS and isCheckArea are static and are overwritten by
 * each call.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.DPoint;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.service.LoveAroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaAlertUtil {
	public static String IMEI = null;
	private static String mAreaName;// 区域名称
	public static String AREA_STATUS = "INAREA";// 默认区域状态
	private static boolean isCheckArea;

	/**
	 * 地图围栏区域警报
	 */

	public static void checkAreaAlert(Context context, String imei) {
		if (FunUtils.isAlarmByServer(imei)) {
			return;
		}
		if (LoveAroundService.count == 1) {
			return;
		}

		IMEI = imei;
		// 判断上次上传点的时间
		TrackerLeastData leastTrackerData = LoveSdk.getLoveSdk().leastTrackerDataMap.get(IMEI);
		if (leastTrackerData != null) {
			LocTypeData loc = LoveSdk.getLoveSdk().leastTrackerDataMap.get(IMEI).loc;

			// When the latest point's time fails LocationAlertUtil.checkTime, the alert info
			// stored under the device id is cleared before the areas are checked.
			if (!LocationAlertUtil.checkTime(leastTrackerData.time)) {
				clearAreaAlertInfo(context, IMEI);
			}

			List<AlertArea> areaList = LoveSdk.getLoveSdk().trackerData.getAlertAreas(LoveSdk.getLoveSdk().getWearerRecordId(IMEI));
			// Areas are checked only when the list is non-empty and its first area is enabled, and
			// the enabled flag of the other areas is not read.
			if (areaList != null && areaList.size() > 0 && areaList.get(0).enabled) {
				String displayName = LoveSdk.getLoveSdk().getWearerDisplayName(IMEI);

				// Areas are tested in order until the point lies inside one. That area, or else the
				// last area, is stored for the device under its own id and decides the alert below.
				for (int i = 0; i < areaList.size(); i++) {
					List<DPoint> objects = new ArrayList<DPoint>();
					objects.clear();
					mAreaName = areaList.get(i).name;
					for (List<Double> latlng : areaList.get(i).cors) {
						objects.add(new DPoint(latlng.get(0), latlng.get(1)));
					}
					// 有围栏
					if (objects != null && objects.size() != 0) {
						// A result of 0 (on an edge) takes the else branch below, so it counts as
						// INAREA just like 1.
						int judge = AreaLine.isPointInPolygon(new DPoint(loc.getLat(), loc.getLon()), objects.toArray(new DPoint[objects.size()]));

						if (judge == -1) {
							Log.e("AreaAlertUtil", "该点在区域外，请注意");
							AREA_STATUS = "OUTAREA";
							if (i == areaList.size() - 1) {
								isCheckArea = checkArea(context, LoveSdk.getLoveSdk().getWearerRecordId(IMEI), IMEI, areaList.get(i).areaID,
										AREA_STATUS);
							}
						} else {
							AREA_STATUS = "INAREA";
							isCheckArea = checkArea(context, LoveSdk.getLoveSdk().getWearerRecordId(IMEI), IMEI, areaList.get(i).areaID,
									AREA_STATUS);
							break;
						}
					} else {
						Log.e("AreaAlertUtil", "没有设置地图围栏区域");
						// An area with no corner points sets isCheckArea false, and the loop moves
						// on to the next area.
						isCheckArea = false;
					}
				}

				// An alert needs both a reported change and a final OUTAREA, so a run of outside
				// fixes alerts once. When the loop ran to the end, mAreaName holds the last area's
				// name.
				if (isCheckArea && AREA_STATUS.equals("OUTAREA")) {
					if (Utils.getPositionkey(context, LoveSdk.getLoveSdk().getWearerRecordId(IMEI), IMEI, 0, "key_area_on") == 1) {
						if (LoveAroundService.isActivityPager) {
							SendBroadcasts.sendWarnOutOfArea(context, IMEI, mAreaName);
						} else {
							NotifiMessage.notifiOutOfArea(context, IMEI, displayName, mAreaName);
						}
					}
				}
			}

		}
	}

	/**
	 * Stores the area id and status for the device under alarmKey and returns true when they
	 * differ from the stored record. The record is a one-element list whose map holds IMEI →
	 * "areaId;status". Only the first stored map is compared, and every save replaces the whole
	 * list. Example: with "A1;INAREA" stored, a call with A1 and OUTAREA finds the same id but a
	 * new status, saves "A1;OUTAREA" and returns true. The same call again returns false.
	 */
	private static boolean checkArea(Context context, String alarmKey, String IMEI, String mAlertId, String mAreaStatus) {
		boolean isChange = false;
		List<Map<String, String>> listPushText = new ArrayList<Map<String, String>>();
		Map<String, String> mapPushText = new HashMap<String, String>();
		List<Map<String, String>> remindPushText = new ArrayList<Map<String, String>>();
		List<Map<String, String>> areaAlertInfo = getAreaAlertInfo(context, alarmKey);// 存储的信息
		// 判断是否没有存储区域报警信息
		if (areaAlertInfo == null || areaAlertInfo.size() <= 0) {
			// With no stored record, the first result is saved and always counts as a change, even
			// INAREA.
			mapPushText.put(IMEI, mAlertId + ";" + mAreaStatus);
			if (mapPushText != null && mapPushText.size() > 0) {
				listPushText.add(mapPushText);
				saveAreaAlertInfo(context, alarmKey, listPushText);
			}
			isChange = true;
		} else {
			// 只比较第一条存储的信息
			String[] split = areaAlertInfo.get(0).get(IMEI).split(";");
			if (split[0].equals(mAlertId)) {
				if (split[1].equals(mAreaStatus)) {// 已经报过警
					isChange = false;
				} else {
					// 区域状态改变
					mapPushText.put(IMEI, mAlertId + ";" + mAreaStatus);
					if (mapPushText != null && mapPushText.size() > 0) {
						listPushText.add(mapPushText);
						saveAreaAlertInfo(context, alarmKey, listPushText);
					}
					isChange = true;
				}
			} else {
				// 围栏区域改变
				mapPushText.put(IMEI, mAlertId + ";" + mAreaStatus);
				if (mapPushText != null && mapPushText.size() > 0) {
					listPushText.add(mapPushText);
					saveAreaAlertInfo(context, alarmKey, listPushText);
				}
				isChange = true;
			}
		}
		return isChange;
	}

	/**
	 * 保存区域报警信息
	 */
	public static void saveAreaAlertInfo(Context context, String alarmKey, List<Map<String, String>> list) {
		// Each map becomes one JSON object, and the list becomes a JSON array string saved under
		// alarmKey. A JSONException from put is ignored and that pair is left out.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			Iterator<Map.Entry<String, String>> iterator1 = list.get(i).entrySet().iterator();
			JSONObject jsonObject = new JSONObject();
			while (iterator1.hasNext()) {
				Map.Entry<String, String> entry = iterator1.next();
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
				}
			}
			jsonArray.put(jsonObject);
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("AreaAlertUtil", Context.MODE_PRIVATE).edit();
		editor.putString(alarmKey, jsonArray.toString());
		// commit writes synchronously, so a following getAreaAlertInfo sees the new value.
		editor.commit();
	}

	/**
	 * 获取区域报警信息
	 */
	public static List<Map<String, String>> getAreaAlertInfo(Context context, String alarmKey) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SharedPreferences preferences = context.getSharedPreferences("AreaAlertUtil", Context.MODE_PRIVATE);
		String string = preferences.getString(alarmKey, "");
		try {
			// A missing key yields "", which new JSONArray rejects with JSONException, so an empty
			// list is returned rather than null. On malformed text, the maps parsed before the
			// error are kept.
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				JSONArray nameArray = jsonObject.names();
				if (nameArray != null) {
					for (int j = 0; j < nameArray.length(); j++) {
						String name = nameArray.getString(j);
						String value = jsonObject.getString(name);
						map.put(name, value);
					}
				}
				list.add(map);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/**
	 * Reads the list stored under the IMEI key and merges every map without an IMEI entry into one
	 * map. It saves that map back, or an empty array when none remain. Example: [{X:1},{IMEI:2,
	 * Y:3}] becomes [{X:1}], and Y is dropped along with its map.
	 */
	public static void clearAreaAlertInfo(Context context, String IMEI) {
		List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
		Map<String, String> newMap = new HashMap<String, String>();
		List<Map<String, String>> remindPushText = getAreaAlertInfo(context, IMEI);// 存储的信息
		if (remindPushText != null && remindPushText.size() > 0) {
			for (int p = 0; p < remindPushText.size(); p++) {
				if (!remindPushText.get(p).containsKey(IMEI)) {
					newMap.putAll(remindPushText.get(p));
				}
			}
			remindPushText.clear();
			if (newMap != null && newMap.size() > 0) {
				remindPushText.add(newMap);
			}
		}
		saveAreaAlertInfo(context, IMEI, remindPushText);
	}
}
