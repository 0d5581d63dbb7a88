/*
 * Plain holder for three int counts, no_count, bad_count and good_count, each 0 by default. Each
 * is set and read through its own getter and setter, with no totals or checks.
 */
package com.belbeza.yaya.bean;

public class SelectedWardFamilyCountDataBean {

	private int no_count;
	private int bad_count;
	private int good_count;

	public int getNo_count() {
		return no_count;
	}

	public void setNo_count(int no_count) {
		this.no_count = no_count;
	}

	public int getBad_count() {
		return bad_count;
	}

	public void setBad_count(int bad_count) {
		this.bad_count = bad_count;
	}

	public int getGood_count() {
		return good_count;
	}

	public void setGood_count(int good_count) {
		this.good_count = good_count;
	}

}
