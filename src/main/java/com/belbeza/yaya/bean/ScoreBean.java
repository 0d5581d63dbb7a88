/*
 * Carries one score record: dt, isFrist, morn, fdid, two icon ints, a score array and a
 * two-dimensional scoreDetail array, plus a NaN flag. Two beans are equal when their dt, fdid and
 * morn match, whatever their scores, so hash sets and maps keep one entry per such triple.
 */
package com.belbeza.yaya.bean;

public class ScoreBean{
	private String dt,isFrist ;
	private int morn, fdid;// fdid家庭成员id
	private int icon_type, icon_enter;
	private double[] score;
	private double[][] scoreDetail;

	/**
	 * Stays false until setHasNaN is called; nothing in this class checks score for NaN itself.
	 */
	private boolean mHasNaN = false;

	public boolean isHasNaN() {
		return mHasNaN;
	}

	public void setHasNaN(boolean hasNaN) {
		mHasNaN = hasNaN;
	}

	public void setIcon_type(int icon_type) {
		this.icon_type = icon_type;
	}

	public void setIcon_enter(int icon_enter) {
		this.icon_enter = icon_enter;
	}

	public int getFdid() {
		return fdid;
	}

	public void setFdid(int fdid) {
		this.fdid = fdid;
	}

	public String getIsFrist() {
		return isFrist;
	}

	public void setIsFrist(String isFrist) {
		this.isFrist = isFrist;
	}

	/**
	 * get() is the accessor for dt.
	 */
	public String get() {
		return dt;
	}

	public void setDt(String date) {
		this.dt = date;
	}

	public int getMorn() {
		return morn;
	}

	public void setMorn(int morn) {
		this.morn = morn;
	}

	public double[] getScore() {
		return score;
	}

	public void setScore(double[] score) {
		this.score = score;
	}

	public double[][] getScoreDetail() {
		return scoreDetail;
	}

	public void setScoreDetail(double[][] scoreDetail) {
		this.scoreDetail = scoreDetail;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ScoreBean) {
			ScoreBean other = (ScoreBean) o;
			// Scores, icons and isFrist play no part in equality.
			return dt.equals(other.dt) && fdid == other.fdid && morn==other.morn;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals and treats a null dt as 0. For dt null, fdid 2 and
		// morn 1: 31*0+2 = 2, then 31*2+1 = 63.
		int result = dt == null ? 0 : dt.hashCode();
		result = 31 * result + fdid;
		result = 31 * result + morn;
		return result;
	}
}
