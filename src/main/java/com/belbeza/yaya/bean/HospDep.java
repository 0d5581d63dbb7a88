/*
 * Holds one hospital name and department and passes them between screens as a Parcelable.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hospital and department a doctor works at.
 */
public class HospDep implements Parcelable {
    private String Hospital;
    private String Department;

    /**
     * Kept public so that a subclass with no constructor of its own, such as DoctorHospDep, can be
     * built.
     */
    public HospDep() {
    }

    public String getHospital() {
        return Hospital;
    }

    public String getDepartment() {
        return Department;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Hospital goes before Department, and the Parcel constructor must read them in this
        // order.
        dest.writeString(this.Hospital);
        dest.writeString(this.Department);
    }

    protected HospDep(Parcel in) {
        this.Hospital = in.readString();
        this.Department = in.readString();
    }

    public static final Creator<HospDep> CREATOR = new Creator<HospDep>() {
        @Override
        public HospDep createFromParcel(Parcel source) {
            return new HospDep(source);
        }

        @Override
        public HospDep[] newArray(int size) {
            return new HospDep[size];
        }
    };
}
