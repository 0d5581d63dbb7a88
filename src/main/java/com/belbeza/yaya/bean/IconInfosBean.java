/*
 * Describes one icon entry: its name, image and link addresses, type codes, timestamps and a
 * nested VideoConfig. It also holds local state: whether the icon was seen or downloaded and how
 * often it was used. Because it is a Parcelable, writeToParcel and the Parcel constructor must
 * agree on a single field order, and the CREATOR routes incoming Parcels to that constructor.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IconInfosBean implements Parcelable {
    /**
     * seen, downloaded and usedCount are set only through setters. They are written at the end of
     * the parcel, after update_dt.
     */
    private boolean seen;
    private boolean downloaded;
    private int id;
    private int usedCount;
    private int content_type;
    private int age_type;
    private String icon_name;
    private String icon_img;
    private String icon_url;
    private VideoConfig config;
    private String create_dt;
    private String update_dt;

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getAge_type() {
        return age_type;
    }

    public void setAge_type(int age_type) {
        this.age_type = age_type;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    public String getIcon_img() {
        return icon_img;
    }

    public void setIcon_img(String icon_img) {
        this.icon_img = icon_img;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public VideoConfig getConfig() {
        return config;
    }

    public void setConfig(VideoConfig config) {
        this.config = config;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }

    public String getUpdate_dt() {
        return update_dt;
    }

    public void setUpdate_dt(String update_dt) {
        this.update_dt = update_dt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.content_type);
        dest.writeInt(this.age_type);
        dest.writeString(this.icon_name);
        dest.writeString(this.icon_img);
        dest.writeString(this.icon_url);
        // The nested object is written through its own Parcelable support, and the same flags are
        // passed on to it.
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.create_dt);
        dest.writeString(this.update_dt);
        dest.writeInt(this.usedCount);
        dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);

    }

    public IconInfosBean() {
    }

    /**
     * Reads in the order they were written. A byte of 0 gives false and any other value gives
     * true, so a written 1 comes back as true.
     */
    protected IconInfosBean(Parcel in) {
        this.id = in.readInt();
        this.content_type = in.readInt();
        this.age_type = in.readInt();
        this.icon_name = in.readString();
        this.icon_img = in.readString();
        this.icon_url = in.readString();
        // Passes VideoConfig's class loader so the nested Parcelable can be resolved when this
        // Parcel is read.
        this.config = in.readParcelable(VideoConfig.class.getClassLoader());
        this.create_dt = in.readString();
        this.update_dt = in.readString();
        this.usedCount = in.readInt();
        this.seen = in.readByte() != 0;
        this.downloaded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<IconInfosBean> CREATOR = new Parcelable.Creator<IconInfosBean>() {

        public IconInfosBean createFromParcel(Parcel source) {
            return new IconInfosBean(source);
        }

        public IconInfosBean[] newArray(int size) {
            return new IconInfosBean[size];
        }
    };
}
