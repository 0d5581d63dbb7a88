/*
 * Holds four ints and one string with getters and setters, and passes between Android components
 * as a Parcelable. It writes and reads JoinDays, HeadthName, UserExpres, Level and point in that
 * fixed order, and CREATOR rebuilds instances from the stream.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthPlanBean implements Parcelable{
    private int Level,point,JoinDays;
    private String HeadthName;
    private  int UserExpres;

    public int getJoinDays() {
        return JoinDays;
    }

    public void setJoinDays(int joinDays) {
        JoinDays = joinDays;
    }

    public String getHeadthName() {
        return HeadthName;
    }

    public void setHeadthName(String headthName) {
        HeadthName = headthName;
    }

    public int getUserExpres() {
        return UserExpres;
    }

    public void setUserExpres(int userExpres) {
        UserExpres = userExpres;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order does not follow the declaration order. Four of the five values are ints, so
     * swapping two writes without swapping the matching reads would, for example, put Level's
     * value into point with no error raised.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.JoinDays);
        dest.writeString(this.HeadthName);
        dest.writeInt(this.UserExpres);
        dest.writeInt(this.Level);
        dest.writeInt(this.point);
    }

    /**
     * Leaves all four ints at 0 and HeadthName null.
     */
    public HealthPlanBean() {
    }

    protected HealthPlanBean(Parcel in) {
        this.JoinDays = in.readInt();
        this.HeadthName = in.readString();
        this.UserExpres = in.readInt();
        this.Level = in.readInt();
        this.point = in.readInt();
    }

    /**
     * Lets the framework rebuild a bean from a Parcel or allocate an array of them.
     */
    public static final Creator<HealthPlanBean> CREATOR = new Creator<HealthPlanBean>() {
        @Override
        public HealthPlanBean createFromParcel(Parcel source) {
            return new HealthPlanBean(source);
        }

        @Override
        public HealthPlanBean[] newArray(int size) {
            return new HealthPlanBean[size];
        }
    };
}
