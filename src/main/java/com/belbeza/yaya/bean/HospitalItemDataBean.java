/*
 * Carries the summary of one hospital for list rows, including a position number no, and can
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor form
 * a pair. The CREATOR hands a Parcel to the protected constructor, which reads the thirteen fields
 * back in the exact order they were written. The public no-argument constructor is for building
 * instances and filling them through setters.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HospitalItemDataBean implements Parcelable {
    private int Id;
    private String Name;
    private String Logourl;
    private String Locaddress;
    private String phone;
    private double dis;
    private double longitude;
    private double latitude;
    private int no;
    private int doc_count;
    private int follow_count;
    private int heat;
    private int isfollow;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLogourl() {
        return Logourl;
    }

    public void setLogourl(String logourl) {
        Logourl = logourl;
    }

    public String getLocaddress() {
        return Locaddress;
    }

    public void setLocaddress(String locaddress) {
        Locaddress = locaddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDis() {
        return dis;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getDoc_count() {
        return doc_count;
    }

    public void setDoc_count(int doc_count) {
        this.doc_count = doc_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only case that sets the
     * flag this method reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Logourl);
        dest.writeString(this.Locaddress);
        dest.writeString(this.phone);
        dest.writeDouble(this.dis);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.no);
        dest.writeInt(this.doc_count);
        dest.writeInt(this.follow_count);
        dest.writeInt(this.heat);
        dest.writeInt(this.isfollow);
    }

    public HospitalItemDataBean() {
    }

    /**
     * Mirrors writeToParcel line for line; strings written as null come back as null.
     */
    protected HospitalItemDataBean(Parcel in) {
        this.Id = in.readInt();
        this.Name = in.readString();
        this.Logourl = in.readString();
        this.Locaddress = in.readString();
        this.phone = in.readString();
        this.dis = in.readDouble();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.no = in.readInt();
        this.doc_count = in.readInt();
        this.follow_count = in.readInt();
        this.heat = in.readInt();
        this.isfollow = in.readInt();
    }

    /**
     * Required static field that the Android framework looks up by name to rebuild instances and
     * to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<HospitalItemDataBean> CREATOR = new Parcelable.Creator<HospitalItemDataBean>() {
        @Override
        public HospitalItemDataBean createFromParcel(Parcel source) {
            return new HospitalItemDataBean(source);
        }

        @Override
        public HospitalItemDataBean[] newArray(int size) {
            return new HospitalItemDataBean[size];
        }
    };
}
