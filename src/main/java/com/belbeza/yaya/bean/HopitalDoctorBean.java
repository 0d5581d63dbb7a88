/*
 * Holds a doctor's id, name, head image, department and title code, and passes them between
 * screens as a Parcelable.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A doctor in a hospital's DoctorList, also handed to the doctor page. Title is a code "1".."5".
 */
public class HopitalDoctorBean implements Parcelable {
    private int Id;
    private String Name;
    private String Headimg;
    private String Department;
    private String Title;

    /**
     * Only what the doctor page needs to load the rest.
     */
    public HopitalDoctorBean(int id, String name) {
        // Headimg, Department and Title stay null on this path, and a parcel carries them as null
        // strings.
        Id = id;
        Name = name;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getHeadimg() {
        return Headimg;
    }

    public String getDepartment() {
        return Department;
    }

    public String getTitle() {
        return Title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id goes first as an int, then the four strings, in the same order the Parcel constructor
        // reads them.
        dest.writeInt(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Headimg);
        dest.writeString(this.Department);
        dest.writeString(this.Title);
    }

    /**
     * Reads back exactly what writeToParcel wrote, field for field.
     */
    protected HopitalDoctorBean(Parcel in) {
        this.Id = in.readInt();
        this.Name = in.readString();
        this.Headimg = in.readString();
        this.Department = in.readString();
        this.Title = in.readString();
    }

    /**
     * CREATOR is what lets a HopitalDoctorBean be read back from an intent extra or any other
     * parcel.
     */
    public static final Creator<HopitalDoctorBean> CREATOR = new Creator<HopitalDoctorBean>() {
        @Override
        public HopitalDoctorBean createFromParcel(Parcel source) {
            return new HopitalDoctorBean(source);
        }

        @Override
        public HopitalDoctorBean[] newArray(int size) {
            return new HopitalDoctorBean[size];
        }
    };
}
