/*
 * Carries one member of a guard relation, built directly or rebuilt from a Parcel; ward_status is
 * the only field that can change. Identity is the id alone: two beans with the same id but
 * different names or statuses count as equal in lists and hash sets.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family member in a guard relation. ward_status: 0 invited, 1 not guarded, 2 guarded, 3 unbind
 * requested.
 */
public class MouthGuardMemberDataBean implements Parcelable {
    private int id;
    private String img;
    private String name;
    private int ward_status;

    public MouthGuardMemberDataBean(int id, String img, String name, int ward_status) {
        this.id = id;
        this.img = img;
        this.name = name;
        this.ward_status = ward_status;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getWard_status() {
        return ward_status;
    }

    public void setWard_status(int ward_status) {
        this.ward_status = ward_status;
    }

    /** Members match by id: the guard lists drop the members of one answer from the rows of another. */
    @Override
    public boolean equals(Object o) {
        // Because instanceof rejects null, equals(null) is false. An instance of a subclass with
        // the same id also compares equal.
        return o instanceof MouthGuardMemberDataBean && ((MouthGuardMemberDataBean) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, since equal ids give equal
        // hashes.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads int, string, string, int in this same order.
        dest.writeInt(this.id);
        dest.writeString(this.img);
        dest.writeString(this.name);
        dest.writeInt(this.ward_status);
    }

    protected MouthGuardMemberDataBean(Parcel in) {
        this.id = in.readInt();
        this.img = in.readString();
        this.name = in.readString();
        this.ward_status = in.readInt();
    }

    public static final Creator<MouthGuardMemberDataBean> CREATOR = new Creator<MouthGuardMemberDataBean>() {
        @Override
        public MouthGuardMemberDataBean createFromParcel(Parcel source) {
            return new MouthGuardMemberDataBean(source);
        }

        @Override
        public MouthGuardMemberDataBean[] newArray(int size) {
            return new MouthGuardMemberDataBean[size];
        }
    };
}
