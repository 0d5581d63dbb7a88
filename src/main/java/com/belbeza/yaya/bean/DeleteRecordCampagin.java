/*
 * Carries a campaign id and an isAdv int, both set by its only constructor.
 */
package com.belbeza.yaya.bean;

public class DeleteRecordCampagin {
    private int campaign_id,isAdv;

    public DeleteRecordCampagin(int campaign_id, int isAdv) {
        this.campaign_id = campaign_id;
        this.isAdv = isAdv;
    }
}
