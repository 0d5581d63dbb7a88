/*
 * Holds one official PK offer and moves it between screens as a Parcelable. There is no public
 * constructor, so apart from the Parcel constructor only setIsjoin writes a field.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An official PK offered on the entrance page. isjoin 1 means the family has joined.
 */
public class JoinOfficalCampaigBean implements Parcelable {
    private int id;
    private int isjoin;
    private int iscreator;
    private String title;
    private String img;

    public int getId() {
        return id;
    }

    public int getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(int isjoin) {
        this.isjoin = isjoin;
    }

    public int getIscreator() {
        return iscreator;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written as three ints and then two strings. The Parcel constructor must
        // read them back in exactly this order, or values land in the wrong fields.
        dest.writeInt(this.id);
        dest.writeInt(this.isjoin);
        dest.writeInt(this.iscreator);
        dest.writeString(this.title);
        dest.writeString(this.img);
    }

    protected JoinOfficalCampaigBean(Parcel in) {
        this.id = in.readInt();
        this.isjoin = in.readInt();
        this.iscreator = in.readInt();
        this.title = in.readString();
        this.img = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild this bean, and arrays of it, from a Parcel.
     */
    public static final Creator<JoinOfficalCampaigBean> CREATOR = new Creator<JoinOfficalCampaigBean>() {
        @Override
        public JoinOfficalCampaigBean createFromParcel(Parcel source) {
            return new JoinOfficalCampaigBean(source);
        }

        @Override
        public JoinOfficalCampaigBean[] newArray(int size) {
            return new JoinOfficalCampaigBean[size];
        }
    };
}
