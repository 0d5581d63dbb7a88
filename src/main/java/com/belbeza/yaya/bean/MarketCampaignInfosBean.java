package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A marketing campaign from the config. statusConfig is the text of a JSON array of
 * StatusConfigItemBean; status is filled in by the app from the campaign statuses (-1 = not joined).
 */
public class MarketCampaignInfosBean implements Parcelable {
    private int adv_campaign_id;
    private int status;
    private String statusConfig;
    private String title;
    private String icon_img;
    private String url;

    /**
     * Only the id is set: a placeholder that is looked up in the config later.
     */
    public MarketCampaignInfosBean(int adv_campaign_id) {
        this.adv_campaign_id = adv_campaign_id;
    }

    public int getAdv_campaign_id() {
        return adv_campaign_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusConfig() {
        return statusConfig;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon_img() {
        return icon_img;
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
        dest.writeInt(this.adv_campaign_id);
        dest.writeInt(this.status);
        dest.writeString(this.statusConfig);
        dest.writeString(this.title);
        dest.writeString(this.icon_img);
        dest.writeString(this.url);
    }

    protected MarketCampaignInfosBean(Parcel in) {
        this.adv_campaign_id = in.readInt();
        this.status = in.readInt();
        this.statusConfig = in.readString();
        this.title = in.readString();
        this.icon_img = in.readString();
        this.url = in.readString();
    }

    public static final Creator<MarketCampaignInfosBean> CREATOR = new Creator<MarketCampaignInfosBean>() {
        @Override
        public MarketCampaignInfosBean createFromParcel(Parcel source) {
            return new MarketCampaignInfosBean(source);
        }

        @Override
        public MarketCampaignInfosBean[] newArray(int size) {
            return new MarketCampaignInfosBean[size];
        }
    };
}
