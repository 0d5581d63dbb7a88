/*
 * Wraps a list of ScoreBean that is stored and returned by reference. The constructor requires the
 * list up front, and setData replaces it.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class SaveFailBean {

	public SaveFailBean(ArrayList<ScoreBean> data) {
		this.data = data;
	}

	public ArrayList<ScoreBean> getData() {
		return data;
	}

	public void setData(ArrayList<ScoreBean> data) {
		this.data = data;
	}

	private ArrayList<ScoreBean> data;
}
