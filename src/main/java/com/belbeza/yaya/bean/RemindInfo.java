/*
 * Holds one doctor's remind message and passes it between components as a Parcelable. It has no
 * public constructor or setters, so within this class only the Parcel constructor sets its fields.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A remind message from a guarding doctor: id is the message id, name the doctor.
 */
public class RemindInfo implements Parcelable {
    private int id;
    private String name;
    private String msg_content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMsg_content() {
        return msg_content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, string, string, and the Parcel constructor reads the same order, so
        // any change here must be mirrored there.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.msg_content);
    }

    protected RemindInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.msg_content = in.readString();
    }

    public static final Creator<RemindInfo> CREATOR = new Creator<RemindInfo>() {
        @Override
        public RemindInfo createFromParcel(Parcel source) {
            return new RemindInfo(source);
        }

        @Override
        public RemindInfo[] newArray(int size) {
            return new RemindInfo[size];
        }
    };
}
