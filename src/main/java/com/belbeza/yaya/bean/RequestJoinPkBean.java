/*
 * Bundles campaign_id, password and campaign_group_id, all Strings, set once through the
 * constructor. With no accessors, they can only be read reflectively.
 */
package com.belbeza.yaya.bean;

public class RequestJoinPkBean {

	private String campaign_id;
	private String password;
	private String campaign_group_id;

	public RequestJoinPkBean(String campaign_id, String password, String campaign_group_id) {
		this.campaign_id = campaign_id;
		this.password = password;
		this.campaign_group_id = campaign_group_id;
	}
}
