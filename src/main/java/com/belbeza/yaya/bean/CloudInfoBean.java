/*
 * Carries the image and target of the floating entry between screens as a Parcelable with getters
 * only.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The floating entry on the main screen: its picture and the target it opens.
 */
public class CloudInfoBean implements Parcelable {
    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // img is written before url, the order in which the Parcel constructor reads them back.
        dest.writeString(this.img);
        dest.writeString(this.url);
    }

    protected CloudInfoBean(Parcel in) {
        this.img = in.readString();
        this.url = in.readString();
    }

    /**
     * The static CREATOR lets Android rebuild the object from a parcel.
     */
    public static final Creator<CloudInfoBean> CREATOR = new Creator<CloudInfoBean>() {
        @Override
        public CloudInfoBean createFromParcel(Parcel source) {
            return new CloudInfoBean(source);
        }

        @Override
        public CloudInfoBean[] newArray(int size) {
            return new CloudInfoBean[size];
        }
    };
}
