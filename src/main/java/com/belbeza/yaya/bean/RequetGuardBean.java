/*
 * Holds a list of family_detail_ids, a doctor_id and optional remarks; the two-argument
 * constructor leaves remarks null. The list is stored by reference, so later changes by the caller
 * show through.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class RequetGuardBean {

	private ArrayList<Integer> family_detail_ids;
	private int doctor_id;
	private String  remarks;

	public RequetGuardBean(ArrayList<Integer> family_detail_ids, int doctor_id) {
		this.family_detail_ids = family_detail_ids;
		this.doctor_id = doctor_id;
	}

	public RequetGuardBean(ArrayList<Integer> family_detail_ids, int doctor_id, String remarks) {
		this.family_detail_ids = family_detail_ids;
		this.doctor_id = doctor_id;
		this.remarks = remarks;
	}
}
