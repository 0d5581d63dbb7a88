/*
 * Holds one record of 26 fields (11 int, 10 String, 5 float) with getters and setters, and passes
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must walk
 * the fields in the same order, and that order differs from the declaration order. CREATOR is how
 * the framework rebuilds an instance from the written stream.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChallengeDetailTitleDataBean implements Parcelable{

    /**
     * Int fields that are never set stay at 0, so a 0 here cannot be told apart from a value that
     * was never filled in.
     */
    private int id,adv_campaign_id,family_id,apply_type,remaining,limit_id,pay_type,send_type,return_type,order_status,keep_type;
    /**
     * Any of these strings may stay null; Parcel.writeString and readString carry a null through
     * unchanged.
     */
    private String province,city,area,organization,apply_message,camp_begin,camp_end,name,order_no,title;
    /**
     * Amounts are kept as float, so they hold only about seven significant digits; 0.1, for
     * example, is stored as roughly 0.100000001.
     */
    private float foregift,s_reforegift,f_reforegift,s_reforegift_ly,f_reforegift_ly;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLimit_id() {
        return limit_id;
    }

    public void setLimit_id(int limit_id) {
        this.limit_id = limit_id;
    }

    public float getS_reforegift() {
        return s_reforegift;
    }

    public void setS_reforegift(float s_reforegift) {
        this.s_reforegift = s_reforegift;
    }

    public float getF_reforegift() {
        return f_reforegift;
    }

    public void setF_reforegift(float f_reforegift) {
        this.f_reforegift = f_reforegift;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getReturn_type() {
        return return_type;
    }

    public void setReturn_type(int return_type) {
        this.return_type = return_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdv_campaign_id() {
        return adv_campaign_id;
    }

    public void setAdv_campaign_id(int adv_campaign_id) {
        this.adv_campaign_id = adv_campaign_id;
    }

    public int getFamily_id() {
        return family_id;
    }

    public void setFamily_id(int family_id) {
        this.family_id = family_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getApply_type() {
        return apply_type;
    }

    public void setApply_type(int apply_type) {
        this.apply_type = apply_type;
    }

    public String getApply_message() {
        return apply_message;
    }

    public void setApply_message(String apply_message) {
        this.apply_message = apply_message;
    }

    public String getCamp_begin() {
        return camp_begin;
    }

    public void setCamp_begin(String camp_begin) {
        this.camp_begin = camp_begin;
    }

    public String getCamp_end() {
        return camp_end;
    }

    public void setCamp_end(String camp_end) {
        this.camp_end = camp_end;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public float getForegift() {
        return foregift;
    }

    public void setForegift(float foregift) {
        this.foregift = foregift;
    }

    public float getS_reforegift_ly() {
        return s_reforegift_ly;
    }

    public void setS_reforegift_ly(float s_reforegift_ly) {
        this.s_reforegift_ly = s_reforegift_ly;
    }

    public float getF_reforegift_ly() {
        return f_reforegift_ly;
    }

    public void setF_reforegift_ly(float f_reforegift_ly) {
        this.f_reforegift_ly = f_reforegift_ly;
    }

    public int getKeep_type() {
        return keep_type;
    }

    public void setKeep_type(int keep_type) {
        this.keep_type = keep_type;
    }

    /**
     * Returns 0 because no field is a file descriptor; the Parcel carries plain values only.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field once, in a fixed order that the Parcel constructor must mirror exactly,
     * because the Parcel holds no field names, only a sequence of values. To add a field, append a
     * write here and a matching read there at the same position, for example after title.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.adv_campaign_id);
        dest.writeInt(this.family_id);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.organization);
        dest.writeInt(this.order_status);
        dest.writeInt(this.apply_type);
        dest.writeString(this.apply_message);
        dest.writeString(this.camp_begin);
        dest.writeString(this.camp_end);
        dest.writeInt(this.remaining);
        // foregift is the first float in the stream. Reading it back with readInt would not fail
        // but would reinterpret its bits, so 1.0f would come back as 1065353216.
        dest.writeFloat(this.foregift);
        dest.writeInt(this.limit_id);
        dest.writeString(this.name);
        dest.writeFloat(this.s_reforegift);
        dest.writeFloat(this.f_reforegift);
        dest.writeInt(this.pay_type);
        dest.writeInt(this.send_type);
        dest.writeInt(this.return_type);
        dest.writeString(this.order_no);
        dest.writeFloat(this.s_reforegift_ly);
        dest.writeFloat(this.f_reforegift_ly);
        dest.writeInt(this.keep_type);
        // title is written last, after keep_type, even though it is declared among the other
        // strings.
        dest.writeString(this.title);
    }

    /**
     * Leaves every int and float at 0 and every String null; the setters fill it afterwards.
     */
    public ChallengeDetailTitleDataBean() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A single mismatched
     * position shifts every later read, so title, the last value, would receive whatever value
     * happens to follow it.
     */
    protected ChallengeDetailTitleDataBean(Parcel in) {
        this.id = in.readInt();
        this.adv_campaign_id = in.readInt();
        this.family_id = in.readInt();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.organization = in.readString();
        this.order_status = in.readInt();
        this.apply_type = in.readInt();
        this.apply_message = in.readString();
        this.camp_begin = in.readString();
        this.camp_end = in.readString();
        this.remaining = in.readInt();
        this.foregift = in.readFloat();
        this.limit_id = in.readInt();
        this.name = in.readString();
        this.s_reforegift = in.readFloat();
        this.f_reforegift = in.readFloat();
        this.pay_type = in.readInt();
        this.send_type = in.readInt();
        this.return_type = in.readInt();
        this.order_no = in.readString();
        this.s_reforegift_ly = in.readFloat();
        this.f_reforegift_ly = in.readFloat();
        this.keep_type = in.readInt();
        this.title = in.readString();
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild one
     * instance and newArray to allocate arrays of them.
     */
    public static final Creator<ChallengeDetailTitleDataBean> CREATOR = new Creator<ChallengeDetailTitleDataBean>() {
        @Override
        public ChallengeDetailTitleDataBean createFromParcel(Parcel source) {
            return new ChallengeDetailTitleDataBean(source);
        }

        @Override
        public ChallengeDetailTitleDataBean[] newArray(int size) {
            return new ChallengeDetailTitleDataBean[size];
        }
    };
}
