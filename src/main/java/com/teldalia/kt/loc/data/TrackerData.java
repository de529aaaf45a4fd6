/*
 * Holds an in-memory store of tracker wearers and their per-device data (setting entries, alert
 * areas, location marks, events and latest reports) and merges new results into it. Settings are
 * WearerPara entries keyed by imei plus key: setters either update a matching entry in place or
 * append a new one, and getters scan the list linearly, with the first or the last match deciding
 * depending on the method. Alert areas and location marks are replaced per wearer id, so entries
 * of other wearers are kept and re-added after the new ones. Getters mostly return null when the
 * backing list was never set, while filter methods return new lists that hold the stored objects
 * themselves.
 */
package com.teldalia.kt.loc.data;

import android.text.TextUtils;

import com.teldalia.kt.loc.data.response.TrackerDataResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every collection is a public field, so callers can read or swap them directly; the methods below
 * assume each list may still be null until its first setter or merge.
 */
public class TrackerData {
    /**
     * A CopyOnWriteArrayList, so iterating it while another call adds wearers does not throw a
     * ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<Wearer> mWearers;
    public List<WearerPara> mWearerSets;
    public List<LocationMark> mLocationMarks;
    public List<AlertArea> mAlertAreas;
    /**
     * Event entries are WearerPara objects matched on imei plus event rather than imei plus key;
     * the list is created lazily by getWearerEvent.
     */
    public List<WearerPara> mWearerEvents;

    /**
     * Latest reported state per device (imei, power, loc, wifis); the lookups at the end of the
     * class let the last matching entry win.
     */
    public List<TrackerLeastData> mLeastTrackerDatas;
    public List<WiFiData> mWifiLocations;
    /**
     * Starts as an empty map, unlike the list fields, which start null.
     */
    public Map<String, List<QuietTime>> mLocPeriodMaps = new HashMap<String, List<QuietTime>>();
    private boolean ISNEWWEARERSET = false;
    private boolean ISNEWALERTAREA = false;
    private boolean ISNEWLOCMARK = false;

    /**
     * Only the wearer list is set; the other lists stay null until setData or one of the per-type
     * setters fills them.
     */
    public TrackerData(CopyOnWriteArrayList<Wearer> wearers) {
        mWearers = wearers;
    }

    /**
     * Each argument is stored by reference, so later in-place additions made by setData also show
     * up in the caller's lists.
     */
    public TrackerData(CopyOnWriteArrayList<Wearer> wearers, List<WearerPara> wearerSets,
                       List<LocationMark> marks, List<AlertArea> areas, List<TrackerLeastData> datas) {
        mWearers = wearers;
        mWearerSets = wearerSets;
        mLocationMarks = marks;
        mAlertAreas = areas;
        mLeastTrackerDatas = datas;
    }

    /**
     * Merges each non-null argument into the matching field; a null argument leaves that field
     * untouched. An existing list is extended in place, while a null field simply takes over the
     * incoming list object.
     */
    public void setData(CopyOnWriteArrayList<Wearer> wearers, List<WearerPara> wearerSets,
                        List<LocationMark> marks, List<AlertArea> areas, List<TrackerLeastData> datas) {
        if (wearers != null) {
            // Wearers are deduplicated by imei only: with stored imeis A and B and incoming B and
            // C, only C is appended. The id set is built from the stored list alone, so an imei
            // repeated inside the incoming list is appended once per occurrence.
            if (mWearers != null && mWearers.size() > 0) {
                List<String> fixIds = new ArrayList<>();
                for (Wearer sourceWearer : mWearers) {
                    fixIds.add(sourceWearer.imei);
                }
                List<Wearer> fixWearers = new ArrayList<>();
                for (Wearer goalwearer : wearers) {
                    if (!fixIds.contains(goalwearer.imei)) {
                        fixWearers.add(goalwearer);
                    }
                }
                mWearers.addAll(fixWearers);
            } else {
                // An empty stored list is replaced rather than merged, so the caller's list object
                // becomes the field.
                mWearers = wearers;
            }
        }
        if (wearerSets != null) {
            // The other four lists are deduplicated with contains, i.e. with the element types'
            // equals, so whether two entries count as equal depends on those classes.
            if (mWearerSets != null) {
                for (WearerPara wearerPara : wearerSets) {
                    if (!mWearerSets.contains(wearerPara)) {
                        mWearerSets.add(wearerPara);
                    }
                }
            } else {
                mWearerSets = wearerSets;
            }
        }
        if (marks != null) {
            if (mLocationMarks != null) {
                for (LocationMark locationMark : marks) {
                    if (!mLocationMarks.contains(locationMark)) {
                        mLocationMarks.add(locationMark);
                    }
                }
            } else {
                mLocationMarks = marks;
            }
        }
        if (areas != null) {
            if (mAlertAreas != null) {
                for (AlertArea alertArea : areas) {
                    if (!mAlertAreas.contains(alertArea)) {
                        mAlertAreas.add(alertArea);
                    }
                }
            } else {
                mAlertAreas = areas;
            }
        }
        if (datas != null) {
            if (mLeastTrackerDatas != null) {
                for (TrackerLeastData leastTrackerData : datas) {
                    if (!mLeastTrackerDatas.contains(leastTrackerData)) {
                        mLeastTrackerDatas.add(leastTrackerData);
                    }
                }
            } else {
                mLeastTrackerDatas = datas;
            }
        }
    }

    /**
     * Returns the live stored list, not a copy; changes made through it change this store.
     */
    public CopyOnWriteArrayList<Wearer> getWearers() {
        if (mWearers == null) {
            return null;
        }
        return mWearers;
    }

    /**
     * Unlike setData this replaces rather than merges. A non-empty stored list is cleared and
     * refilled in place, so anyone holding that list object sees the new wearers; an empty or null
     * one is replaced by the argument itself. A null argument changes nothing.
     */
    public void setWearers(CopyOnWriteArrayList<Wearer> wearers) {
        if (wearers != null) {
            if (mWearers != null && mWearers.size() > 0) {
                List<String> fixIds = new ArrayList<>();
                for (Wearer sourceWearer : mWearers) {
                    fixIds.add(sourceWearer.imei);
                }
                mWearers.clear();
                mWearers.addAll(wearers);
            } else {
                mWearers = wearers;
            }
        }
    }

    /**
     * Filters the stored wifi locations by imei into a new list; returns null only when the field
     * was never set, and an empty list when nothing matches.
     */
    public List<WiFiData> getWifiLocs(String imei) {
        if (mWifiLocations == null) {
            return null;
        }
        List<WiFiData> wiFiDatas = new ArrayList<>();
        for (WiFiData wiFiData : mWifiLocations) {
            if (imei.equals(wiFiData.imei)) {
                wiFiDatas.add(wiFiData);
            }
        }
        return wiFiDatas;
    }


    /**
     * 在接口结果集中区分和本地集，对同属之集然后替换，设定区域唯绑定一个手表！
     */
    public void setAlertAreas(String imei, String wearId, List<AlertArea> alertAreas) {
        //保存的是每个tab查询的关系结果,如果有，直接更新，不添加，否则，添加
        if (alertAreas != null && alertAreas.size() > 0) {
            // Collects the areas of all other wearers first, because the stored list is cleared in
            // place next.
            List<AlertArea> alertAreaListOld = new ArrayList<>();
            if (mAlertAreas != null && mAlertAreas.size() > 0) {
                for (int i = 0; i < mAlertAreas.size(); i++) {
                    if (!mAlertAreas.get(i).wearID.equals(wearId)) {
                        alertAreaListOld.add(mAlertAreas.get(i));
                    }
                }
                // Clearing in place also empties any list object shared with the caller of setData
                // or the constructor.
                mAlertAreas.clear();
                for (AlertArea alertAreaNew : alertAreas) {
                    // Each new area is rebuilt with the given imei and wearId, taking the first
                    // geometry's coordinates, so every incoming area needs at least one geometry
                    // or get(0) throws. Result order: the new areas for wearId first, then the
                    // kept areas of other wearers.
                    mAlertAreas.add(new AlertArea(
                            imei, alertAreaNew.name, wearId,
                            alertAreaNew.id, alertAreaNew.geometries.get(0).coordinates, alertAreaNew.enabled));
                }

                // Kept areas are copied into new AlertArea objects rather than re-added, so
                // references to the old objects no longer point into the store.
                for (AlertArea alertAreaOld : alertAreaListOld) {
                    mAlertAreas.add(new AlertArea(
                            alertAreaOld.imei, alertAreaOld.name, alertAreaOld.wearID,
                            alertAreaOld.areaID, alertAreaOld.cors, alertAreaOld.enabled));
                }
            } else {
                // No stored areas yet, so the list is just filled with the rebuilt incoming areas.
                mAlertAreas = new ArrayList<>();
                mAlertAreas.clear();
                for (AlertArea alertAreaNew : alertAreas) {
                    mAlertAreas.add(new AlertArea(
                            imei, alertAreaNew.name, wearId,
                            alertAreaNew.id, alertAreaNew.geometries.get(0).coordinates, alertAreaNew.enabled));
                }
            }
        } else if (mAlertAreas != null) {
            // An empty or null result for wearId removes all of that wearer's areas and keeps
            // everyone else's, e.g. stored areas for w1, w2, w1 with wearId w1 leave only w2's
            // area.
            List<AlertArea> alertAreaListOld = new ArrayList<>();
            for (int i = 0; i < mAlertAreas.size(); i++) {
                if (!wearId.equals(mAlertAreas.get(i).wearID)) {
                    alertAreaListOld.add(mAlertAreas.get(i));
                }
            }
            mAlertAreas.clear();
            for (AlertArea alertAreaOld : alertAreaListOld) {
                mAlertAreas.add(new AlertArea(
                        alertAreaOld.imei, alertAreaOld.name, alertAreaOld.wearID,
                        alertAreaOld.areaID, alertAreaOld.cors, alertAreaOld.enabled));
            }
        }
    }

    /**
     * Filters by the area's imei, whereas getAlertAreas below filters by wearer id; both return
     * null when no areas were ever stored.
     */
    public List<AlertArea> getAlertArea(String imei) {
        if (mAlertAreas == null) {
            return null;
        }
        List<AlertArea> areas = new ArrayList<>();
        for (AlertArea alertArea : mAlertAreas) {
            if (imei.equals(alertArea.imei)) {
                areas.add(alertArea);
            }
        }
        return areas;
    }

    public List<AlertArea> getAlertAreas(String wearerId) {
        if (mAlertAreas == null) {
            return null;
        }
        List<AlertArea> areas = new ArrayList<>();
        for (AlertArea alertArea : mAlertAreas) {
            if (wearerId.equals(alertArea.wearID)) {
                areas.add(alertArea);
            }
        }
        return areas;
    }

    /**
     * Linear search on imei plus key; mWearerSets must already be non-null, since the loop reads
     * it without a check.
     */
    public boolean isWearerSetExist(String imei, String key) {
        boolean isExist = false;
        for (WearerPara wearerPara : mWearerSets) {
            if (imei.equals(wearerPara.imei) && wearerPara.key.equals(key)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Copies each setting from a device data response into the imei's entries, one key at a time:
     * an existing entry is updated via setWearerParaStatus, a missing one is appended. The list is
     * created first so the existence checks below can run.
     */
    public void setWearerSets(String imei, TrackerDataResponseData data) {
        if (mWearerSets == null) {
            mWearerSets = new ArrayList<>();
        }

        // The numeric settings (switches, interval, cill level) are always written, with enabled
        // set to -1.
        if (isWearerSetExist(imei, "locSwh")) {
            setWearerParaStatus(imei, "locSwh", String.valueOf(data.getLocIntervalSwh()), -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "locSwh", String.valueOf(data.getLocIntervalSwh()), -1));
        }
        if (isWearerSetExist(imei, "locInterval")) {
            setWearerParaStatus(imei, "locInterval", String.valueOf(data.getLocIntervalValue()), -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "locInterval", String.valueOf(data.getLocIntervalValue()), -1));
        }

        if (isWearerSetExist(imei, "cillSwh")) {
            setWearerParaStatus(imei, "cillSwh", String.valueOf(data.getCillSwh()), -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "cillSwh", String.valueOf(data.getCillSwh()), -1));
        }
        if (isWearerSetExist(imei, "cillLevel")) {
            setWearerParaStatus(imei, "cillLevel", String.valueOf(data.getCillLevel()), -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "cillLevel", String.valueOf(data.getCillLevel()), -1));
        }
        // For the belt switch, enabled normally takes the response's belt value. When the switch
        // and the value are both 1 and the stored enabled is 1 or -1, enabled becomes -1 instead:
        // stored 1 with switch 1 and value 1 gives -1, while stored 0 gives 1.
        if (isWearerSetExist(imei, "beltSwh")) {
            int enable = data.getBeltValue();
            if (data.getBeltSwh() == 1 && data.getBeltValue() == 1
                    && (getWearerParaEnable(imei, "beltSwh") == 1 || getWearerParaEnable(imei, "beltSwh") == -1)) {
                enable = -1;
            }
            setWearerParaStatus(imei, "beltSwh", String.valueOf(data.getBeltSwh()), enable);
        } else {
            // A new belt entry takes the belt value as enabled without the rule above.
            mWearerSets.add(new WearerPara(imei, "beltSwh", String.valueOf(data.getBeltSwh()), data.getBeltValue()));
        }
        // String settings are only overwritten with a non-empty response value, so an empty value
        // keeps what is stored; when no entry exists a default is added instead ("0" here and for
        // connectMode and autoAnswer, "2" for ringMode).
        if (isWearerSetExist(imei, "smslocSwh")) {
            if (!TextUtils.isEmpty(data.sms_location)) {
                setWearerParaStatus(imei, "smslocSwh", data.sms_location, -1);
            }
        } else {
            if (!TextUtils.isEmpty(data.sms_location)) {
                mWearerSets.add(new WearerPara(imei, "smslocSwh", data.sms_location, -1));
            } else {
                mWearerSets.add(new WearerPara(imei, "smslocSwh", "0", -1));
            }

        }
        if (isWearerSetExist(imei, "ringMode")) {
            if (!TextUtils.isEmpty(data.ring_mode)) {
                setWearerParaStatus(imei, "ringMode", data.ring_mode, -1);
            }
        } else {
            if (!TextUtils.isEmpty(data.ring_mode)) {
                mWearerSets.add(new WearerPara(imei, "ringMode", data.ring_mode, -1));
            } else {
                mWearerSets.add(new WearerPara(imei, "ringMode", "2", -1));
            }
        }
        if (isWearerSetExist(imei, "connectMode")) {
            if (!TextUtils.isEmpty(data.connect_mode)) {
                setWearerParaStatus(imei, "connectMode", data.connect_mode, -1);
            }
        } else {
            if (!TextUtils.isEmpty(data.connect_mode)) {
                mWearerSets.add(new WearerPara(imei, "connectMode", data.connect_mode, -1));
            } else {
                mWearerSets.add(new WearerPara(imei, "connectMode", "0", -1));
            }
        }
        if (isWearerSetExist(imei, "autoAnswer")) {
            if (!TextUtils.isEmpty(data.auto_type)) {
                setWearerParaStatus(imei, "autoAnswer", data.auto_type, -1);
            }
        } else {
            if (!TextUtils.isEmpty(data.auto_type)) {
                mWearerSets.add(new WearerPara(imei, "autoAnswer", data.auto_type, -1));
            } else {
                mWearerSets.add(new WearerPara(imei, "autoAnswer", "0", -1));
            }
        }
        // -1 marks a missing whiteList value: an existing entry is then left alone and no new
        // entry is added.
        if (isWearerSetExist(imei, "whiteList")) {
            if (data.enable_fn_wl != -1) {
                setWearerParaStatus(imei, "whiteList", String.valueOf(data.enable_fn_wl), -1);
            }
        } else {
            if (data.enable_fn_wl != -1) {
                // On insert any value other than 1 is stored as "0" (e.g. 2 becomes "0"), while
                // the update branch above stores the number as it comes.
                if (data.enable_fn_wl == 1) {
                    mWearerSets.add(new WearerPara(imei, "whiteList", String.valueOf(data.enable_fn_wl), -1));
                } else {
                    mWearerSets.add(new WearerPara(imei, "whiteList", "0", -1));
                }
            }
        }

        // timeMode gets no default: with -1 in the response and no stored entry, nothing is added.
        if (isWearerSetExist(imei, "timeMode")) {
            if (data.hourTime24 != -1) {
                setWearerParaStatus(imei, "timeMode", String.valueOf(data.hourTime24), -1);
            }
        } else {
            if (data.hourTime24 != -1) {
                mWearerSets.add(new WearerPara(imei, "timeMode", String.valueOf(data.hourTime24), -1));
            }
        }
    }

    /**
     * Merges a list of settings for one imei: each key already present for that imei is
     * overwritten through saveWearerSets, otherwise a copy is appended. The copies take the imei
     * argument, not the entry's own imei.
     */
    public void setWearerSets(String imei, List<WearerPara> wearerSets) {
        if (wearerSets == null || wearerSets.size() <= 0) return;

        //保存的是每个tab查询的关系结果,如果有，直接更新，不添加，否则，添加
        for (WearerPara wearerPara : wearerSets) {
            if (isExistWearerSets(imei, wearerPara.key)) {
                saveWearerSets(imei, wearerPara);
            } else {
                // Both branches append the same copy; the second one first creates the list when
                // it is null or empty.
                if (mWearerSets != null && mWearerSets.size() > 0) {
                    mWearerSets.add(new WearerPara(imei, wearerPara.key, wearerPara.value, wearerPara.enabled));
                } else {
                    mWearerSets = new ArrayList<>();
                    mWearerSets.add(new WearerPara(imei, wearerPara.key, wearerPara.value, wearerPara.enabled));
                }
            }
        }
    }

    /**
     * Overwrites value and enabled on every stored entry whose imei and key match; imei and key
     * keep the same values. Nothing is added when no entry matches.
     */
    public void saveWearerSets(String imeiApi, WearerPara wearerPararApi) {
        if (mWearerSets != null && mWearerSets.size() > 0) {
            for (WearerPara wearerParaSqlite : mWearerSets) {
                if (wearerParaSqlite.imei.equals(imeiApi)) {
                    if (wearerParaSqlite.key.equals(wearerPararApi.key)) {
                        wearerParaSqlite.imei = imeiApi;
                        wearerParaSqlite.key = wearerPararApi.key;
                        wearerParaSqlite.value = wearerPararApi.value;
                        wearerParaSqlite.enabled = wearerPararApi.enabled;
                    }
                }
            }
        }
    }

    /**
     * Gives the same answer as isWearerSetExist, but returns false instead of failing when
     * mWearerSets is null or empty; it first narrows to the imei's entries, then looks for the
     * key.
     */
    public boolean isExistWearerSets(String imei, String keyApi) {
        boolean isExist = false;
        List<WearerPara> temp = new ArrayList<>();
        temp.clear();
        if (mWearerSets != null && mWearerSets.size() > 0) {
            for (WearerPara wearerSql : mWearerSets) {
                if (imei.equals(wearerSql.imei)) {
                    temp.add(wearerSql);
                }
            }
            if (temp != null && temp.size() > 0) {
                for (WearerPara simple : temp) {
                    if (keyApi.equals(simple.key)) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Writes default values for eleven keys of one imei, updating or appending each; whiteList and
     * timeMode entries are left as they are. mWearerSets must be non-null because isWearerSetExist
     * reads it directly.
     */
    public void resetWearerSet(String imei) {
        if (isWearerSetExist(imei, "locMode")) {
            setWearerParaStatus(imei, "locMode", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "locMode", "0", -1));
        }

        if (isWearerSetExist(imei, "locSwh")) {
            setWearerParaStatus(imei, "locSwh", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "locSwh", "0", -1));
        }
        if (isWearerSetExist(imei, "locInterval")) {
            setWearerParaStatus(imei, "locInterval", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "locInterval", "0", -1));
        }

        // sleepPeriod is the only key reset with enabled 0 rather than -1.
        if (isWearerSetExist(imei, "sleepPeriod")) {
            setWearerParaStatus(imei, "sleepPeriod", "00010600", 0);
        } else {
            mWearerSets.add(new WearerPara(imei, "sleepPeriod", "00010600", 0));
        }

        if (isWearerSetExist(imei, "cillSwh")) {
            setWearerParaStatus(imei, "cillSwh", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "cillSwh", "0", -1));
        }
        if (isWearerSetExist(imei, "cillLevel")) {
            setWearerParaStatus(imei, "cillLevel", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "cillLevel", "0", -1));
        }
        if (isWearerSetExist(imei, "beltSwh")) {
            setWearerParaStatus(imei, "beltSwh", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "beltSwh", "0", -1));
        }

        if (isWearerSetExist(imei, "smslocSwh")) {
            setWearerParaStatus(imei, "smslocSwh", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "smslocSwh", "0", -1));
        }
        if (isWearerSetExist(imei, "ringMode")) {
            setWearerParaStatus(imei, "ringMode", "2", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "ringMode", "2", -1));
        }
        if (isWearerSetExist(imei, "connectMode")) {
            setWearerParaStatus(imei, "connectMode", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "connectMode", "0", -1));
        }
        if (isWearerSetExist(imei, "autoAnswer")) {
            setWearerParaStatus(imei, "autoAnswer", "0", -1);
        } else {
            mWearerSets.add(new WearerPara(imei, "autoAnswer", "0", -1));
        }
    }

    /**
     * Returns null for a null imei or an unset list, otherwise a new list holding the stored entry
     * objects themselves, so editing an item changes the store.
     */
    public List<WearerPara> getWearerSets(String imei) {
        if (mWearerSets == null || imei == null) {
            return null;
        }
        List<WearerPara> wearerSets = new ArrayList<>();
        for (WearerPara wearerPara : mWearerSets) {
            if (imei.equals(wearerPara.imei)) {
                wearerSets.add(wearerPara);
            }
        }
        return wearerSets;
    }

    /**
     * Replaces the marks of one wearer id with the given list, or drops them when the list is null
     * or empty; marks of other wearers are kept and placed after the new ones.
     */
    public void setLocationMarks(String wearerId, List<LocationMark> locationMarks) {
        //保存的是每个tab查询的结果,如果有，则更新，否则，添加
        if (locationMarks != null && locationMarks.size() > 0) {

            List<LocationMark> locationMarksOld = new ArrayList<>();
            //存储结果集
            if (mLocationMarks != null && mLocationMarks.size() > 0) {
                for (int i = 0; i < mLocationMarks.size(); i++) {
                    if (!mLocationMarks.get(i).wearerId.equals(wearerId)) {
                        locationMarksOld.add(mLocationMarks.get(i));
                    }
                }
                // Here a new list object is assigned rather than clearing in place, so a list
                // obtained earlier from mLocationMarks keeps its old content.
                mLocationMarks = new ArrayList<>();
                mLocationMarks.clear();
                for (LocationMark locationMarkNew : locationMarks) {
                    // The constructor taking notice is used only when notice is non-null, so a
                    // null notice never goes into the ten-argument form.
                    if (locationMarkNew.notice != null) {
                        // New marks come from a result and are rebuilt from id and locationType,
                        // whereas kept marks below are rebuilt from alertID and markType.
                        mLocationMarks.add(new LocationMark(
                                locationMarkNew.id, locationMarkNew.wearerId, locationMarkNew.name,
                                locationMarkNew.lat, locationMarkNew.lon, locationMarkNew.locationType,
                                locationMarkNew.address, locationMarkNew.enabled, locationMarkNew.notice, locationMarkNew.markIcon));
                    } else {
                        mLocationMarks.add(new LocationMark(
                                locationMarkNew.id, locationMarkNew.wearerId, locationMarkNew.name,
                                locationMarkNew.lat, locationMarkNew.lon, locationMarkNew.locationType,
                                locationMarkNew.address, locationMarkNew.enabled, locationMarkNew.markIcon));
                    }
                }
                for (LocationMark locationMarkOld : locationMarksOld) {
                    if (locationMarkOld.notice != null) {
                        mLocationMarks.add(new LocationMark(
                                locationMarkOld.alertID, locationMarkOld.wearerId, locationMarkOld.name,
                                locationMarkOld.lat, locationMarkOld.lon, locationMarkOld.markType,
                                locationMarkOld.address, locationMarkOld.enabled, locationMarkOld.notice, locationMarkOld.markIcon));
                    } else {
                        mLocationMarks.add(new LocationMark(
                                locationMarkOld.alertID, locationMarkOld.wearerId, locationMarkOld.name,
                                locationMarkOld.lat, locationMarkOld.lon, locationMarkOld.markType,
                                locationMarkOld.address, locationMarkOld.enabled, locationMarkOld.markIcon));
                    }
                }
            } else {
                // No stored marks yet, so only the incoming marks are copied in.
                mLocationMarks = new ArrayList<>();
                mLocationMarks.clear();
                for (LocationMark locationMarkNew : locationMarks) {
                    if (locationMarkNew.notice != null) {
                        mLocationMarks.add(new LocationMark(
                                locationMarkNew.id, locationMarkNew.wearerId, locationMarkNew.name,
                                locationMarkNew.lat, locationMarkNew.lon, locationMarkNew.locationType,
                                locationMarkNew.address, locationMarkNew.enabled, locationMarkNew.notice, locationMarkNew.markIcon));
                    } else {
                        mLocationMarks.add(new LocationMark(
                                locationMarkNew.id, locationMarkNew.wearerId, locationMarkNew.name,
                                locationMarkNew.lat, locationMarkNew.lon, locationMarkNew.locationType,
                                locationMarkNew.address, locationMarkNew.enabled, locationMarkNew.markIcon));
                    }
                }
            }
        } else if (mLocationMarks != null) {
            // An empty result for wearerId removes that wearer's marks, e.g. stored marks for w1
            // and w2 with wearerId w1 leave only w2's mark, rebuilt as a new object.
            List<LocationMark> locationMarksOld = new ArrayList<>();
            for (int i = 0; i < mLocationMarks.size(); i++) {
                if (!wearerId.equals(mLocationMarks.get(i).wearerId)) {
                    locationMarksOld.add(mLocationMarks.get(i));
                }
            }
            mLocationMarks = new ArrayList<>();
            mLocationMarks.clear();

            for (LocationMark locationMarkOld : locationMarksOld) {
                if (locationMarkOld.notice != null) {
                    mLocationMarks.add(new LocationMark(
                            locationMarkOld.alertID, locationMarkOld.wearerId, locationMarkOld.name,
                            locationMarkOld.lat, locationMarkOld.lon, locationMarkOld.markType,
                            locationMarkOld.address, locationMarkOld.enabled, locationMarkOld.notice, locationMarkOld.markIcon));
                } else {
                    mLocationMarks.add(new LocationMark(
                            locationMarkOld.alertID, locationMarkOld.wearerId, locationMarkOld.name,
                            locationMarkOld.lat, locationMarkOld.lon, locationMarkOld.markType,
                            locationMarkOld.address, locationMarkOld.enabled, locationMarkOld.markIcon));
                }
            }
        }
    }

    /**
     * Returns the marks that match both the wearer id and the mark type; null only when marks were
     * never stored.
     */
    public List<LocationMark> getLocationMarks(String wearerId, int markType) {
        if (mLocationMarks == null) {
            return null;
        }
        List<LocationMark> locationMarks = new ArrayList<>();
        for (LocationMark locationMark : mLocationMarks) {
            if (wearerId.equals(locationMark.wearerId) && locationMark.markType == markType) {
                locationMarks.add(locationMark);
            }
        }
        return locationMarks;
    }

    /**
     * Same filter on mark type alone, across all wearers.
     */
    public List<LocationMark> getGoHomeDatas(int markType) {
        if (mLocationMarks == null) {
            return null;
        }
        List<LocationMark> locationMarks = new ArrayList<>();
        for (LocationMark locationMark : mLocationMarks) {
            if (locationMark.markType == markType) {
                locationMarks.add(locationMark);
            }
        }

        return locationMarks;
    }

    /**
     * Sets value and enabled on every entry matching imei and key; no entry is added when none
     * matches, and false is returned in either case. Null imei or key, or an unset list, does
     * nothing.
     */
    public boolean setWearerParaStatus(String imei, String key, String value, int enabled) {
        if (imei != null && key != null && mWearerSets != null) {
            for (WearerPara wearerPara : mWearerSets) {
                if (wearerPara.imei.equals(imei) && wearerPara.key.equals(key)) {
                    wearerPara.value = value;
                    wearerPara.enabled = enabled;
                }
            }
        }
        return false;
    }

    /**
     * Same as above but only changes enabled, keeping the value.
     */
    public boolean setWearerParaStatus(String imei, String key, int enabled) {
        if (imei != null && key != null && mWearerSets != null) {
            for (WearerPara wearerPara : mWearerSets) {
                if (wearerPara.imei.equals(imei) && wearerPara.key.equals(key)) {
                    wearerPara.enabled = enabled;
                }
            }
        }
        return false;
    }

    /**
     * The first entry matching imei and key decides: with an empty value the result is enabled ==
     * 1, otherwise the value must be exactly "1" (so "1" gives true, "2" or "0" give false). No
     * matching entry gives false.
     */
    public boolean getWearerParaStatus(String imei, String key) {
        if (imei != null && key != null && mWearerSets != null) {
            Iterator<WearerPara> itr = Collections.synchronizedCollection(mWearerSets).iterator();
            while (itr.hasNext()) {
                WearerPara wearerPara = itr.next();
                if (wearerPara.imei.equals(imei) && wearerPara.key.equals(key)) {
                    if (wearerPara.value.length() < 1) {
                        return wearerPara.enabled == 1;
                    } else {
                        return wearerPara.value.equals("1");
                    }

                }
            }
        }
        return false;
    }

    /**
     * Returns the first non-empty value parsed as an int, e.g. "2" gives 2, or -1 when no entry
     * matches or all matching values are empty; a non-numeric value throws NumberFormatException.
     */
    public int getWearerParaValue(String imei, String key) {
        if (imei != null && key != null && mWearerSets != null) {
            Iterator<WearerPara> itr = Collections.synchronizedCollection(mWearerSets).iterator();
            while (itr.hasNext()) {
                WearerPara wearerPara = itr.next();
                if (wearerPara.imei.equals(imei) && wearerPara.key.equals(key)) {
                    // an entry with an empty value is skipped and the search goes on
                    if (wearerPara.value.length() < 1) {
                        continue;
                    } else {
                        return Integer.valueOf(wearerPara.value);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns enabled of the first entry matching imei and key, or -1 when none matches, so a
     * stored -1 and a missing entry look the same to callers.
     */
    public int getWearerParaEnable(String imei, String key) {
        if (imei != null && key != null && mWearerSets != null) {
            Iterator<WearerPara> itr = Collections.synchronizedCollection(mWearerSets).iterator();
            while (itr.hasNext()) {
                WearerPara wearerPara = itr.next();
                if (wearerPara.imei.equals(imei) && wearerPara.key.equals(key)) {

                    return wearerPara.enabled;

                }
            }
        }
        return -1;
    }

    /**
     * Returns the first stored event's value as an int, or -1 when none matches; the list is
     * created here when null, so this call also prepares mWearerEvents for setWearerEvent.
     */
    public int getWearerEvent(String imei, String event) {
        if (mWearerEvents == null) {
            mWearerEvents = new ArrayList<>();
        }
        int status = -1;
        // the first stored event matching imei and event decides
        Iterator<WearerPara> itr = mWearerEvents.iterator();
        while (itr.hasNext()) {
            WearerPara wearerPara = itr.next();
            if (imei.equals(wearerPara.imei) && event.equals(wearerPara.event)) {
                status = Integer.valueOf(wearerPara.value);
                break;
            }
        }
        return status;
    }

    /**
     * Only updates value and time of stored events matching the imei and event; an event that is
     * not stored yet is not added. mWearerEvents must be non-null.
     */
    public void setWearerEvent(WearerPara wearerPara) {
        for (WearerPara wearerEvent : mWearerEvents) {
            if (wearerPara.imei.equals(wearerEvent.imei)) {
                if (wearerPara.event.equals(wearerEvent.event)) {
                    wearerEvent.value = wearerPara.value;
                    wearerEvent.time = wearerPara.time;
                }
            }
        }
    }

    /**
     * Returns 0 both when no latest data exists and when no entry matches the id; with several
     * entries for the same imei the last one wins.
     */
    public int getPower(String wearerId) {
        if (mLeastTrackerDatas == null || mLeastTrackerDatas.size() <= 0) {
            return 0;
        }
        int power = 0;
        for (TrackerLeastData leastTrackerData : mLeastTrackerDatas) {
            if (wearerId.equals(leastTrackerData.imei)) {
                power = leastTrackerData.power;
            }
        }
        return power;
    }

    /**
     * Same last-match lookup for the location data, null when nothing matches.
     */
    public LocTypeData getLocData(String wearerId) {
        if (mLeastTrackerDatas == null || mLeastTrackerDatas.size() <= 0) {
            return null;
        }
        LocTypeData data = null;
        for (TrackerLeastData leastTrackerData : mLeastTrackerDatas) {
            if (wearerId.equals(leastTrackerData.imei)) {
                data = leastTrackerData.loc;
            }
        }
        return data;
    }

    /**
     * Returns a new empty list when there is no latest data or no match.
     */
    public List<WiFiData> getWifis(String wearerId) {
        if (mLeastTrackerDatas == null || mLeastTrackerDatas.size() <= 0) {
            return new ArrayList<>();
        }

        List<WiFiData> resultWifis = new ArrayList<>();
        for (TrackerLeastData leastTrackerData : mLeastTrackerDatas) {
            if (wearerId.equals(leastTrackerData.imei)) {
                // Hands back the matching entry's own wifi list, not a copy, and the last match
                // wins.
                resultWifis = leastTrackerData.wifis;
            }
        }
        return resultWifis;
    }

}
