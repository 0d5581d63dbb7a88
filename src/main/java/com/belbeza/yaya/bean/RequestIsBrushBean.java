/*
 * The constructor sets fdid, dt and morn once. There are no accessors, so the fields can only be
 * read reflectively.
 */
package com.belbeza.yaya.bean;

public class RequestIsBrushBean {

	private int fdid;
	private String dt;
	private int morn;

	public RequestIsBrushBean(int fdid, String dt, int morn) {
		this.fdid = fdid;
		this.dt = dt;
		this.morn = morn;
	}
}
