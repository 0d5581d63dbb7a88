/*
 * Holds three int settings, endMS, isSkip and skipTime, with getters and setters, and passes them
 * through an Android Parcel. writeToParcel emits endMS, isSkip and skipTime, and the Parcel
 * constructor must read them in that same order, because the values are stored without names.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoConfig implements Parcelable {

	private	int endMS,isSkip,skipTime;

	public int getEndMS() {
		return endMS;
	}

	public void setEndMS(int endMS) {
		this.endMS = endMS;
	}

	public int getIsSkip() {
		return isSkip;
	}

	public void setIsSkip(int isSkip) {
		this.isSkip = isSkip;
	}

	public int getSkipTime() {
		return skipTime;
	}

	public void setSkipTime(int skipTime) {
		this.skipTime = skipTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.endMS);
		dest.writeInt(this.isSkip);
		dest.writeInt(this.skipTime);
	}

	/**
	 * All three settings start at 0.
	 */
	public VideoConfig() {
	}

	protected VideoConfig(Parcel in) {
		this.endMS = in.readInt();
		this.isSkip = in.readInt();
		this.skipTime = in.readInt();
	}

	/**
	 * The field must keep the name CREATOR for the platform to unparcel VideoConfig.
	 */
	public static final Parcelable.Creator<VideoConfig> CREATOR = new Parcelable.Creator<VideoConfig>() {
		@Override
		public VideoConfig createFromParcel(Parcel source) {
			return new VideoConfig(source);
		}

		@Override
		public VideoConfig[] newArray(int size) {
			return new VideoConfig[size];
		}
	};
}
