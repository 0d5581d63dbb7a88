/*
 * Holds a section id and its display name, and passes them between screens as a Parcelable.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section of the entrance icons: id is matched against IconInfosBean.content_type.
 */
public class IconEnterType implements Parcelable {
    private int id;
    private String type_name;

    public int getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int id is written before the name, matching the read order below; swapping them
        // would read the wrong types.
        dest.writeInt(this.id);
        dest.writeString(this.type_name);
    }

    protected IconEnterType(Parcel in) {
        this.id = in.readInt();
        this.type_name = in.readString();
    }

    /**
     * The static CREATOR is used to rebuild sections, or arrays of them, from a parcel.
     */
    public static final Creator<IconEnterType> CREATOR = new Creator<IconEnterType>() {
        @Override
        public IconEnterType createFromParcel(Parcel source) {
            return new IconEnterType(source);
        }

        @Override
        public IconEnterType[] newArray(int size) {
            return new IconEnterType[size];
        }
    };
}
