/*
 * Carries one challenge task between screens as a Parcelable; the fields are read only through
 * getters, and the class has no setters.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One challenge task. task_type 1 is a progress task (actual of target), 2 a task that opens after
 * hour hours. An empty finish_dt means not finished yet.
 */
public class ChallengeDetailTaskListItemBean implements Parcelable {
    private String task_desc;
    private int target;
    private int actual;
    private String finish_dt;
    private int hour;
    private int task_type;

    public String getTask_desc() {
        return task_desc;
    }

    public int getTarget() {
        return target;
    }

    public int getActual() {
        return actual;
    }

    public String getFinish_dt() {
        return finish_dt;
    }

    public int getHour() {
        return hour;
    }

    public int getTask_type() {
        return task_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, a string, three ints, a string and an int, must match the Parcel
        // constructor exactly, because a parcel stores values by position, not by name.
        dest.writeString(this.task_desc);
        dest.writeInt(this.target);
        dest.writeInt(this.actual);
        dest.writeString(this.finish_dt);
        dest.writeInt(this.hour);
        dest.writeInt(this.task_type);
    }

    /**
     * Rebuilds the fields in the order writeToParcel wrote them; a null task_desc or finish_dt
     * comes back as null.
     */
    protected ChallengeDetailTaskListItemBean(Parcel in) {
        this.task_desc = in.readString();
        this.target = in.readInt();
        this.actual = in.readInt();
        this.finish_dt = in.readString();
        this.hour = in.readInt();
        this.task_type = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object, or an array of them,
     * from a parcel.
     */
    public static final Creator<ChallengeDetailTaskListItemBean> CREATOR = new Creator<ChallengeDetailTaskListItemBean>() {
        @Override
        public ChallengeDetailTaskListItemBean createFromParcel(Parcel source) {
            return new ChallengeDetailTaskListItemBean(source);
        }

        @Override
        public ChallengeDetailTaskListItemBean[] newArray(int size) {
            return new ChallengeDetailTaskListItemBean[size];
        }
    };
}
