/*
 * Plain mutable holder for an id, a campaign_id, a title and two Strings, camp_begin and camp_end.
 * Each field has a getter and setter, with no logic or validation.
 */
package com.belbeza.yaya.bean;

public class Record21ChallengeBean {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCamp_begin() {
		return camp_begin;
	}

	public void setCamp_begin(String camp_begin) {
		this.camp_begin = camp_begin;
	}

	public String getCamp_end() {
		return camp_end;
	}

	public void setCamp_end(String camp_end) {
		this.camp_end = camp_end;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCampaign_id() {
		return campaign_id;
	}

	public void setCampaign_id(int campaign_id) {
		this.campaign_id = campaign_id;
	}

	/**
	 * camp_begin and camp_end are kept as raw Strings; nothing here parses them or checks their
	 * order.
	 */
	private String camp_begin;
	private String camp_end;
	private String title;

	private int campaign_id;
}
