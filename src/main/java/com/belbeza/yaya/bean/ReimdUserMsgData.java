/*
 * Groups a dt String with two separate lists of RemindInfo, badRemindInfo and goodRemindInfo. The
 * setters store the given lists by reference and the getters hand them back unchanged; both lists
 * are null until set.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class ReimdUserMsgData {

	private String dt;
	private ArrayList<RemindInfo> badRemindInfo;
	private ArrayList<RemindInfo> goodRemindInfo;

	public ArrayList<RemindInfo> getBadRemindInfo() {
		return badRemindInfo;
	}

	public void setBadRemindInfo(ArrayList<RemindInfo> badRemindInfo) {
		this.badRemindInfo = badRemindInfo;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public ArrayList<RemindInfo> getGoodRemindInfo() {
		return goodRemindInfo;
	}

	public void setGoodRemindInfo(ArrayList<RemindInfo> goodRemindInfo) {
		this.goodRemindInfo = goodRemindInfo;
	}

}
