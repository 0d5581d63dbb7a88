/*
 * Holds two counts, WardWaitCount and WardedCount, with getters and setters, and moves them
 * through an Android Parcel as two ints. writeToParcel writes WardWaitCount and then WardedCount,
 * and the Parcel constructor reads them back in that order. CREATOR is the hook the platform uses
 * to rebuild the bean.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedWardCountDataBean implements Parcelable {

	private int WardWaitCount;
	private int WardedCount;

	public int getWardWaitCount() {
		return WardWaitCount;
	}

	public void setWardWaitCount(int WardWaitCount) {
		this.WardWaitCount = WardWaitCount;
	}

	public int getWardedCount() {
		return WardedCount;
	}

	public void setWardedCount(int WardedCount) {
		this.WardedCount = WardedCount;
	}

	/**
	 * Both counts start at 0.
	 */
	public SelectedWardCountDataBean() {
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Swapping these two writes without swapping the reads would exchange the two counts on
		// the receiving side.
		dest.writeInt(this.WardWaitCount);
		dest.writeInt(this.WardedCount);
	}

	protected SelectedWardCountDataBean(Parcel in) {
		this.WardWaitCount = in.readInt();
		this.WardedCount = in.readInt();
	}

	public static final Parcelable.Creator<SelectedWardCountDataBean> CREATOR = new Parcelable.Creator<SelectedWardCountDataBean>() {
		@Override
		public SelectedWardCountDataBean createFromParcel(Parcel source) {
			return new SelectedWardCountDataBean(source);
		}

		@Override
		public SelectedWardCountDataBean[] newArray(int size) {
			return new SelectedWardCountDataBean[size];
		}
	};
}
