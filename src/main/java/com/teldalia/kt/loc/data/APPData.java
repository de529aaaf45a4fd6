/*
 * Carries one app's details as public string fields plus an installed flag, and lets Android pass
 * it between components as a Parcelable. writeToParcel and the Parcel constructor form a pair: the
 * constructor reads back the eight strings and then the int in exactly the order they were
 * written, and CREATOR hands each parcel to that constructor.
 */
package com.teldalia.kt.loc.data;

import android.os.Parcel;
import android.os.Parcelable;

public class APPData implements Parcelable {
    public String sm_name;
    public String sm_intro;
    public String sm_url;
    public String sm_picurl;
    public String packageName;
    public String versionName;
    public String versionCode;
    public String category;
    /**
     * Starts at 0 for objects made with the no-argument constructor; parceling carries whatever
     * value it holds at the time.
     */
    public int installed = 0;

    protected APPData(Parcel in) {
        sm_name = in.readString();
        sm_intro = in.readString();
        sm_url = in.readString();
        sm_picurl = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        versionCode = in.readString();
        category = in.readString();
        installed = in.readInt();
    }

    public APPData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sm_name);
        dest.writeString(sm_intro);
        dest.writeString(sm_url);
        dest.writeString(sm_picurl);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeString(versionCode);
        dest.writeString(category);
        dest.writeInt(installed);
    }

    public static final Creator<APPData> CREATOR = new Creator<APPData>() {
        @Override
        public APPData createFromParcel(Parcel in) {
            return new APPData(in);
        }

        @Override
        public APPData[] newArray(int size) {
            return new APPData[size];
        }
    };
}
