/*
 * Holds one record of five strings, six ints and a list of HospDep entries, with getters and
 * setters, and passes between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor share one field order that mixes strings with ints and ends with the typed list.
 * CREATOR rebuilds instances from that stream.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DoctorItemDataBean implements Parcelable{

    /**
     * 医生数据bean
     */
    private String HeadImg,Name,Expertise,describe,Title;
    /**
     * isfollow, follow and follow_id are three separate ints with no link between them in this
     * class, so setting one leaves the others unchanged.
     */
    private int Id,no,follow_id,follow,heat,isfollow;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    /**
     * The only public constructor sets follow_id alone, leaving the other ints at 0, the strings
     * null and HospDepList null.
     */
    public DoctorItemDataBean(int follow_id) {
        this.follow_id = follow_id;
    }

    /**
     * HospDep must itself be Parcelable, because this list is written with writeTypedList and
     * rebuilt with HospDep.CREATOR.
     */
    private ArrayList<HospDep> HospDepList;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getExpertise() {
        return Expertise;
    }

    public void setExpertise(String expertise) {
        Expertise = expertise;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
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
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public ArrayList<HospDep> getHospDepList() {
        return HospDepList;
    }

    public void setHospDepList(ArrayList<HospDep> hospDepList) {
        HospDepList = hospDepList;
    }

    public int getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(int follow_id) {
        this.follow_id = follow_id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is HeadImg, Name, five ints, Expertise, describe, follow_id, Title and then the
     * list; the Parcel constructor must match it position by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.HeadImg);
        dest.writeString(this.Name);
        dest.writeInt(this.Id);
        dest.writeInt(this.no);
        dest.writeInt(this.follow);
        dest.writeInt(this.heat);
        dest.writeInt(this.isfollow);
        dest.writeString(this.Expertise);
        dest.writeString(this.describe);
        dest.writeInt(this.follow_id);
        dest.writeString(this.Title);
        // A null list is written as a length of -1 and comes back as null, not as an empty list.
        dest.writeTypedList(this.HospDepList);
    }

    protected DoctorItemDataBean(Parcel in) {
        this.HeadImg = in.readString();
        this.Name = in.readString();
        this.Id = in.readInt();
        this.no = in.readInt();
        this.follow = in.readInt();
        this.heat = in.readInt();
        this.isfollow = in.readInt();
        this.Expertise = in.readString();
        this.describe = in.readString();
        this.follow_id = in.readInt();
        this.Title = in.readString();
        this.HospDepList = in.createTypedArrayList(HospDep.CREATOR);
    }

    /**
     * Lets the framework rebuild one bean from a Parcel with createFromParcel or allocate arrays
     * of them with newArray.
     */
    public static final Creator<DoctorItemDataBean> CREATOR = new Creator<DoctorItemDataBean>() {
        @Override
        public DoctorItemDataBean createFromParcel(Parcel source) {
            return new DoctorItemDataBean(source);
        }

        @Override
        public DoctorItemDataBean[] newArray(int size) {
            return new DoctorItemDataBean[size];
        }
    };
}
