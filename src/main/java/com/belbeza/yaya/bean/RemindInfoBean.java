/*
 * Holds two counters, f_count and fd_count, plus a message, and can be written to and rebuilt from
 * an Android Parcel. The only public constructor takes the message alone and leaves both counts at
 * 0 until their setters run. The Parcel constructor, reached through CREATOR, is the other way to
 * create an instance.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RemindInfoBean implements Parcelable {
	public RemindInfoBean(String message) {
		this.message = message;
	}

	public int getF_count() {
		return f_count;
	}

	public void setF_count(int f_count) {
		this.f_count = f_count;
	}

	public int getFd_count() {
		return fd_count;
	}

	public void setFd_count(int fd_count) {
		this.fd_count = fd_count;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	private int f_count,fd_count;
	private String message;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is f_count, fd_count, message; the Parcel constructor reads the same
		// three values in the same order.
		dest.writeInt(this.f_count);
		dest.writeInt(this.fd_count);
		dest.writeString(this.message);
	}

	protected RemindInfoBean(Parcel in) {
		this.f_count = in.readInt();
		this.fd_count = in.readInt();
		this.message = in.readString();
	}

	/**
	 * Android finds this field by its exact name when it recreates instances from a Parcel.
	 */
	public static final Parcelable.Creator<RemindInfoBean> CREATOR = new Parcelable.Creator<RemindInfoBean>() {
		@Override
		public RemindInfoBean createFromParcel(Parcel source) {
			return new RemindInfoBean(source);
		}

		@Override
		public RemindInfoBean[] newArray(int size) {
			return new RemindInfoBean[size];
		}
	};
}
