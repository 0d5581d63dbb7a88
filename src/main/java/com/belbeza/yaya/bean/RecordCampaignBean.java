/*
 * Describes a campaign record: campaign_id, title, an int pk_type, a String createtype and a list
 * of RecordCampaignMemberBean. All of them are read and replaced through getters and setters, with
 * no copying or checks.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class RecordCampaignBean {

	private int campaign_id;

	public int getCampaign_id() {
		return campaign_id;
	}

	public void setCampaign_id(int campaign_id) {
		this.campaign_id = campaign_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPk_type() {
		return pk_type;
	}

	public void setPk_type(int pk_type) {
		this.pk_type = pk_type;
	}

	public String getCreatetype() {
		return createtype;
	}

	public void setCreatetype(String createtype) {
		this.createtype = createtype;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this bean. It is null
	 * until setCampaignRecordMembers has been called.
	 */
	public ArrayList<RecordCampaignMemberBean> getCampaignRecordMembers() {
		return CampaignRecordMembers;
	}

	public void setCampaignRecordMembers(ArrayList<RecordCampaignMemberBean> campaignRecordMembers) {
		CampaignRecordMembers = campaignRecordMembers;
	}

	private String title;
	private int pk_type;
	private String createtype;
	private ArrayList<RecordCampaignMemberBean> CampaignRecordMembers;
}
