/*
 * Holds one family member: fdid, name, birthday string, sex, head image and handedness. DbMgr
 * caches an array of these and saves it to a JSON file. The class also implements Parcelable, and
 * writeToParcel and the Parcel constructor must handle the six fields in the same order.
 */
package com.belbeza.yaya.dataapi.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyMemberInfoBean implements Parcelable {

    private int fdid;

    private String name;

    private String birthday;

    private int sex;

    private String headimg;

    private int handedness;

    public int getHandedness() {
        return handedness;
    }

    public void setHandedness(int handedness) {
        this.handedness = handedness;
    }

    public FamilyMemberInfoBean() {

    }

    public int getFdid() {
        return fdid;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setFdid(int fdid) {
        this.fdid = fdid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    /**
     * Writes fdid, name, birthday, sex, headimg, handedness; adding a field means adding it at the
     * same position in the constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fdid);
        dest.writeString(this.name);
        dest.writeString(this.birthday);
        dest.writeInt(this.sex);
        dest.writeString(this.headimg);
        dest.writeInt(this.handedness);
    }

    /**
     * Reading out of order would shift every later value, because a Parcel keeps no field names.
     */
    protected FamilyMemberInfoBean(Parcel in) {
        this.fdid = in.readInt();
        this.name = in.readString();
        this.birthday = in.readString();
        this.sex = in.readInt();
        this.headimg = in.readString();
        this.handedness = in.readInt();
    }

    public static final Creator<FamilyMemberInfoBean> CREATOR = new Creator<FamilyMemberInfoBean>() {
        @Override
        public FamilyMemberInfoBean createFromParcel(Parcel source) {
            return new FamilyMemberInfoBean(source);
        }

        @Override
        public FamilyMemberInfoBean[] newArray(int size) {
            return new FamilyMemberInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
