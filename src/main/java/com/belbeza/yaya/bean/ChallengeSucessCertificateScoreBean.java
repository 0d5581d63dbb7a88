/*
 * Holds eight integer scores and counts plus a family image and name, with getters and setters,
 * and passes between Android components as a Parcelable. writeToParcel writes the eight ints in
 * declaration order and then the two strings. The Parcel constructor reads them back in that same
 * order, and CREATOR lets the framework rebuild instances.
 */
package com.belbeza.yaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChallengeSucessCertificateScoreBean implements Parcelable {
    /**
     * avgScore is stored as given rather than computed from sumScore and runDays, so setting one
     * of these values does not update the others.
     */
    private int maxScore,sumScore,sumSpend,runDays,smileCount,joinRank,finishRank,avgScore;
    /**
     * Either string may be null; writeString and readString carry the null through.
     */
    private String family_img,family_name;

    public String getFamily_img() {
        return family_img;
    }

    public void setFamily_img(String family_img) {
        this.family_img = family_img;
    }

    public String getFamily_name() {
        return family_name;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public int getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(int avgScore) {
        this.avgScore = avgScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getSumScore() {
        return sumScore;
    }

    public void setSumScore(int sumScore) {
        this.sumScore = sumScore;
    }

    public int getSumSpend() {
        return sumSpend;
    }

    public void setSumSpend(int sumSpend) {
        this.sumSpend = sumSpend;
    }

    public int getRunDays() {
        return runDays;
    }

    public void setRunDays(int runDays) {
        this.runDays = runDays;
    }

    public int getSmileCount() {
        return smileCount;
    }

    public void setSmileCount(int smileCount) {
        this.smileCount = smileCount;
    }

    public int getJoinRank() {
        return joinRank;
    }

    public void setJoinRank(int joinRank) {
        this.joinRank = joinRank;
    }

    public int getFinishRank() {
        return finishRank;
    }

    public void setFinishRank(int finishRank) {
        this.finishRank = finishRank;
    }

    /**
     * Returns 0 because only ints and strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints come first and strings last. Appending any new field at the end of both this method and
     * the Parcel constructor keeps the existing positions intact.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxScore);
        dest.writeInt(this.sumScore);
        dest.writeInt(this.sumSpend);
        dest.writeInt(this.runDays);
        dest.writeInt(this.smileCount);
        dest.writeInt(this.joinRank);
        dest.writeInt(this.finishRank);
        dest.writeInt(this.avgScore);
        dest.writeString(this.family_img);
        dest.writeString(this.family_name);
    }

    /**
     * Leaves all eight ints at 0 and both strings null until the setters fill them.
     */
    public ChallengeSucessCertificateScoreBean() {
    }

    /**
     * Reads the values in the order they were written. Every score is an int, so reordering either
     * side swaps scores without any error.
     */
    protected ChallengeSucessCertificateScoreBean(Parcel in) {
        this.maxScore = in.readInt();
        this.sumScore = in.readInt();
        this.sumSpend = in.readInt();
        this.runDays = in.readInt();
        this.smileCount = in.readInt();
        this.joinRank = in.readInt();
        this.finishRank = in.readInt();
        this.avgScore = in.readInt();
        // String reads start only after all eight ints, matching the two trailing writeString
        // calls.
        this.family_img = in.readString();
        this.family_name = in.readString();
    }

    /**
     * Used by the framework to rebuild one bean from a Parcel through createFromParcel, or to
     * allocate an array of them through newArray.
     */
    public static final Creator<ChallengeSucessCertificateScoreBean> CREATOR = new Creator<ChallengeSucessCertificateScoreBean>() {
        @Override
        public ChallengeSucessCertificateScoreBean createFromParcel(Parcel source) {
            return new ChallengeSucessCertificateScoreBean(source);
        }

        @Override
        public ChallengeSucessCertificateScoreBean[] newArray(int size) {
            return new ChallengeSucessCertificateScoreBean[size];
        }
    };
}
