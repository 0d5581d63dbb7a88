/*
 * Holds an int IsNeedUpdate and four Strings: DownLoadUrl, Size, UpdateInfo and VersionNum.
 * Instances come either from objectFromData, which parses a string with the object MyApp supplies,
 * or from a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbeza.yaya.MyApp;

public class UpdateApkBean implements Parcelable {

	private int IsNeedUpdate;
	private String DownLoadUrl;
	private String Size;
	private String UpdateInfo;
	private String VersionNum;

	/**
	 * Passes str and this class to fromJson on the object that MyApp.getGson() returns. Whatever
	 * that call returns, or throws, for bad input reaches the caller unchanged.
	 */
	public static UpdateApkBean objectFromData(String str) {

		return MyApp.getGson().fromJson(str, UpdateApkBean.class);
	}

	public int getIsNeedUpdate() {
		return IsNeedUpdate;
	}

	public void setIsNeedUpdate(int IsNeedUpdate) {
		this.IsNeedUpdate = IsNeedUpdate;
	}

	public String getDownLoadUrl() {
		return DownLoadUrl;
	}

	public void setDownLoadUrl(String DownLoadUrl) {
		this.DownLoadUrl = DownLoadUrl;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String Size) {
		this.Size = Size;
	}

	public String getUpdateInfo() {
		return UpdateInfo;
	}

	public void setUpdateInfo(String UpdateInfo) {
		this.UpdateInfo = UpdateInfo;
	}

	public String getVersionNum() {
		return VersionNum;
	}

	public void setVersionNum(String VersionNum) {
		this.VersionNum = VersionNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is IsNeedUpdate, DownLoadUrl, Size, UpdateInfo, VersionNum, and the
		// Parcel constructor reads them in the same order.
		dest.writeInt(this.IsNeedUpdate);
		dest.writeString(this.DownLoadUrl);
		dest.writeString(this.Size);
		dest.writeString(this.UpdateInfo);
		dest.writeString(this.VersionNum);
	}

	/**
	 * Leaves IsNeedUpdate at 0 and every String null, for filling through setters.
	 */
	public UpdateApkBean() {
	}

	protected UpdateApkBean(Parcel in) {
		this.IsNeedUpdate = in.readInt();
		this.DownLoadUrl = in.readString();
		this.Size = in.readString();
		this.UpdateInfo = in.readString();
		this.VersionNum = in.readString();
	}

	public static final Creator<UpdateApkBean> CREATOR = new Creator<UpdateApkBean>() {
		@Override
		public UpdateApkBean createFromParcel(Parcel source) {
			return new UpdateApkBean(source);
		}

		@Override
		public UpdateApkBean[] newArray(int size) {
			return new UpdateApkBean[size];
		}
	};
}
