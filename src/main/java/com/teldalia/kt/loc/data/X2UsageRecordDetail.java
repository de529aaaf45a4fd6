/*
 * Holds one use record and passes between Android components as a Parcelable: writeToParcel
 * flattens it, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.teldalia.kt.loc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One use of an app on the watch, shown on the usage detail screen.
 */
public class X2UsageRecordDetail implements Parcelable {
    public String appName;
    public String url;
    public int duration;
    public int durationCount;
    public String durationDate;

    public X2UsageRecordDetail() {
    }

    /**
     * The reads must follow the order of writeToParcel exactly (two strings, two ints, one
     * string), so a new field has to go at the same place in both.
     */
    protected X2UsageRecordDetail(Parcel in) {
        appName = in.readString();
        url = in.readString();
        duration = in.readInt();
        durationCount = in.readInt();
        durationDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeInt(durationCount);
        dest.writeString(durationDate);
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<X2UsageRecordDetail> CREATOR = new Creator<X2UsageRecordDetail>() {
        @Override
        public X2UsageRecordDetail createFromParcel(Parcel in) {
            return new X2UsageRecordDetail(in);
        }

        @Override
        public X2UsageRecordDetail[] newArray(int size) {
            // Returns an array of nulls for Android to fill.
            return new X2UsageRecordDetail[size];
        }
    };
}
