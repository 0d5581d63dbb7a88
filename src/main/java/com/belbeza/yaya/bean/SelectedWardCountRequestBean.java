/*
 * Carries dt and doctor_id, with no accessors. The one-argument constructor leaves doctor_id at 0.
 */
package com.belbeza.yaya.bean;

public class SelectedWardCountRequestBean {

	private String dt;
	private int doctor_id;

	public SelectedWardCountRequestBean(String dt, int doctor_id) {
		this.dt = dt;
		this.doctor_id = doctor_id;
	}

	public SelectedWardCountRequestBean(String dt) {
		this.dt = dt;
	}
}
