/*
 * Holds one family or contact number of a watch as public fields and is Parcelable, so lists of it
 * can travel in intents. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR ties the two together. Two constructors cover the two
 * uses: a relation picture entry by picId, or an entry with short number, avatar and source.
 */
package com.teldalia.kt.loc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the extended family number list (or of the contacts list) of a watch.
 * source: 1 app user, 2 SIM phone, 3 friend watch (friendImei); picId indexes the relation
 * pictures, -1 when avatar holds a picture on the server.
 */
public class NewFamilyNumData implements Parcelable {
    public int no;
    public String id;
    public String name;
    public String mobile;
    public String familyMobile; //短号
    public int picId;
    public String avatar;
    public int source;
    public String friendImei;

    /**
     * For picture-based entries; familyMobile, avatar, source and friendImei are left at their
     * defaults.
     */
    public NewFamilyNumData(int no, String mobile, int picId, String name) {
        this.no = no;
        this.mobile = mobile;
        this.picId = picId;
        this.name = name;
    }

    /**
     * picId stays 0 here, so a caller meaning a server avatar must set -1 itself.
     */
    public NewFamilyNumData(int no, String mobile, String familyMobile, String name, String avatar, int source) {
        this.no = no;
        this.mobile = mobile;
        this.familyMobile = familyMobile;
        this.name = name;
        this.avatar = avatar;
        this.source = source;
    }

    /**
     * The order must match writeToParcel exactly. Adding a field means inserting it at the same
     * place in both, or all later fields shift.
     */
    protected NewFamilyNumData(Parcel in) {
        no = in.readInt();
        id = in.readString();
        name = in.readString();
        mobile = in.readString();
        familyMobile = in.readString();
        picId = in.readInt();
        avatar = in.readString();
        source = in.readInt();
        friendImei = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(no);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(familyMobile);
        dest.writeInt(picId);
        dest.writeString(avatar);
        dest.writeInt(source);
        dest.writeString(friendImei);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<NewFamilyNumData> CREATOR = new Creator<NewFamilyNumData>() {
        @Override
        public NewFamilyNumData createFromParcel(Parcel in) {
            return new NewFamilyNumData(in);
        }

        @Override
        public NewFamilyNumData[] newArray(int size) {
            return new NewFamilyNumData[size];
        }
    };
}
