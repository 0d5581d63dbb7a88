/*
 * Pairs a campaign id with an integer status code for that campaign; the class stores both without
 * checking or interpreting them.
 */
package com.belbeza.yaya.bean;

public class MarketCampaignStatusItemData {
    private int CampStatus;
    private int campid;

    public int getCampStatus() {
        return CampStatus;
    }

    public void setCampStatus(int campStatus) {
        CampStatus = campStatus;
    }

    public int getCampid() {
        return campid;
    }

    public void setCampid(int campid) {
        this.campid = campid;
    }
}
