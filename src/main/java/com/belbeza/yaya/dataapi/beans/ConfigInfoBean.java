/*
 * Holds the configuration that DbMgr caches: a ts string that DbMgr compares to spot a changed
 * reply, a UserType that defaults to 0, and lists of icon infos, icon entry types and market
 * campaigns. DbMgr only loads a saved bean whose three lists are all non-null. The bean can travel
 * in a Parcel, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belbeza.yaya.dataapi.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbeza.yaya.bean.IconEnterType;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bean.MarketCampaignInfosBean;

import java.util.ArrayList;
import java.util.List;

public class ConfigInfoBean implements Parcelable {

    private String ts;
    private int UserType = 0;
    private List<IconInfosBean> IconInfos;
    private List<IconEnterType> IconEnterType;
    private List<MarketCampaignInfosBean> MarketCampaignInfos;

    public ConfigInfoBean() {
    }

    public String getTs() {
        return ts;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public List<IconInfosBean> getIconInfos() {
        return IconInfos;
    }

    public void setIconInfos(List<IconInfosBean> IconInfos) {
        this.IconInfos = IconInfos;
    }

    public List<IconEnterType> getIconEnterType() {
        return IconEnterType;
    }

    public void setIconEnterType(List<IconEnterType> IconEnterType) {
        this.IconEnterType = IconEnterType;
    }

    public List<MarketCampaignInfosBean> getMarketCampaignInfos() {
        return MarketCampaignInfos;
    }

    public void setMarketCampaignInfos(List<MarketCampaignInfosBean> MarketCampaignInfos) {
        this.MarketCampaignInfos = MarketCampaignInfos;
    }

    /**
     * Reads in exactly the order writeToParcel writes. The first two lists are filled into fresh
     * ArrayLists with their classes' loaders, and campaigns are rebuilt through
     * MarketCampaignInfosBean.CREATOR.
     */
    protected ConfigInfoBean(Parcel in) {
        ts = in.readString();
        UserType = in.readInt();

        IconInfos = new ArrayList<IconInfosBean>();
        in.readList(IconInfos, IconInfosBean.class.getClassLoader());
        IconEnterType = new ArrayList<IconEnterType>();
        in.readList(IconEnterType, IconEnterType.class.getClassLoader());

        MarketCampaignInfos = in.createTypedArrayList(MarketCampaignInfosBean.CREATOR);
    }

    public static final Creator<ConfigInfoBean> CREATOR = new Creator<ConfigInfoBean>() {
        @Override
        public ConfigInfoBean createFromParcel(Parcel in) {
            return new ConfigInfoBean(in);
        }

        @Override
        public ConfigInfoBean[] newArray(int size) {
            return new ConfigInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ts);
        dest.writeInt(UserType);

        dest.writeList(IconInfos);
        dest.writeList(IconEnterType);
        // The typed form writes campaigns through their own Parcelable code, so the constructor
        // must read them with createTypedArrayList and not readList.
        dest.writeTypedList(MarketCampaignInfos);
    }


}
