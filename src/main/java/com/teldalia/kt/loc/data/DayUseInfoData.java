/*
 * Records one usage entry, made of latitude, longitude, a duration and a time string, and can
 * travel between Android components as a Parcelable.
 */
package com.teldalia.kt.loc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实时使用情况
 */
public class DayUseInfoData implements Parcelable {
    public double app_lat,app_lon;
    public int app_duration;
    public String app_time;

    public DayUseInfoData(double app_lat, double app_lon, int app_duration, String app_time) {
        this.app_lat = app_lat;
        this.app_lon = app_lon;
        this.app_duration = app_duration;
        this.app_time = app_time;
    }

    public DayUseInfoData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two doubles, an int and a string; the Parcel constructor must read them in this same
     * order, since a parcel holds values by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.app_lat);
        dest.writeDouble(this.app_lon);
        dest.writeInt(this.app_duration);
        dest.writeString(this.app_time);
    }

    protected DayUseInfoData(Parcel in) {
        this.app_lat = in.readDouble();
        this.app_lon = in.readDouble();
        this.app_duration = in.readInt();
        this.app_time = in.readString();
    }

    /**
     * Android uses this creator to rebuild objects from a parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<DayUseInfoData> CREATOR = new Parcelable.Creator<DayUseInfoData>() {
        @Override
        public DayUseInfoData createFromParcel(Parcel source) {
            return new DayUseInfoData(source);
        }

        @Override
        public DayUseInfoData[] newArray(int size) {
            return new DayUseInfoData[size];
        }
    };
}
