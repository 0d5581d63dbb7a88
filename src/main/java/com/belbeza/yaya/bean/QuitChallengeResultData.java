/*
 * Holds an order and logistics record with seven fields: id, order_no, logistics_no,
 * logistics_type, logistics_name, a RefundDate String and a float Refund_refund_fee. Each field
 * has a plain getter and setter. An instance can also travel inside an Android Parcel.
 * writeToParcel and the Parcel constructor must walk the fields in the same order, because a
 * Parcel stores bare values with no names. The static CREATOR is what the platform calls to
 * rebuild an instance.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuitChallengeResultData implements Parcelable {
	private String RefundDate;
	private float Refund_refund_fee;

	public String getRefundDate() {
		return RefundDate;
	}

	public void setRefundDate(String refundDate) {
		RefundDate = refundDate;
	}

	public float getRefund_refund_fee() {
		return Refund_refund_fee;
	}

	public void setRefund_refund_fee(float refund_refund_fee) {
		Refund_refund_fee = refund_refund_fee;
	}

	public String getLogistics_name() {
		return logistics_name;
	}

	public void setLogistics_name(String logistics_name) {
		this.logistics_name = logistics_name;
	}

	/**
	 * logistics_name is declared after its accessors, but it is written to and read from the
	 * Parcel last, after Refund_refund_fee.
	 */
	private String logistics_name;

	private int id;
	private String order_no;
	private String logistics_no;
	private int logistics_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getLogistics_no() {
		return logistics_no;
	}

	public void setLogistics_no(String logistics_no) {
		this.logistics_no = logistics_no;
	}

	public int getLogistics_type() {
		return logistics_type;
	}

	public void setLogistics_type(int logistics_type) {
		this.logistics_type = logistics_type;
	}

	@Override
	public int describeContents() {
		// Returning zero tells the platform that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, order_no, logistics_no, logistics_type, RefundDate,
		// Refund_refund_fee, logistics_name. A new field must be appended here and read at the
		// same position in the Parcel constructor.
		dest.writeInt(this.id);
		dest.writeString(this.order_no);
		dest.writeString(this.logistics_no);
		dest.writeInt(this.logistics_type);
		dest.writeString(this.RefundDate);
		dest.writeFloat(this.Refund_refund_fee);
		dest.writeString(this.logistics_name);
	}

	/**
	 * Leaves the ints at 0, the float at 0f and the Strings null, for callers that fill the bean
	 * through its setters.
	 */
	public QuitChallengeResultData() {
	}

	protected QuitChallengeResultData(Parcel in) {
		// These reads must mirror writeToParcel exactly. Reading logistics_type before
		// logistics_no, for example, would read a string slot as an int and shift every later
		// value.
		this.id = in.readInt();
		this.order_no = in.readString();
		this.logistics_no = in.readString();
		this.logistics_type = in.readInt();
		this.RefundDate = in.readString();
		this.Refund_refund_fee = in.readFloat();
		this.logistics_name = in.readString();
	}

	/**
	 * Android finds this public static field by the exact name CREATOR when it unparcels the
	 * class. newArray only allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<QuitChallengeResultData> CREATOR = new Parcelable.Creator<QuitChallengeResultData>() {
		@Override
		public QuitChallengeResultData createFromParcel(Parcel source) {
			return new QuitChallengeResultData(source);
		}

		@Override
		public QuitChallengeResultData[] newArray(int size) {
			return new QuitChallengeResultData[size];
		}
	};
}
