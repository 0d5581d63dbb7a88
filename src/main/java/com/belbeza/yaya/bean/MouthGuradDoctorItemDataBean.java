/*
 * Groups a doctor-side result into three lists of MouthGuradDoctorItemBean (good, no and bad),
 * each with its own count field, plus an isward code. Counts and lists are set independently, so
 * nothing here keeps getGoodRemind() equal to getGoodlist().size().
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class MouthGuradDoctorItemDataBean {

    /**
     * The three counters pair with the three lists below by prefix: noRemind with nolist,
     * badRemind with badlist, and goodRemind with goodlist.
     */
    private int noRemind;
    private int badRemind;
    private int goodRemind;
    private int isward;

    public int getIsward() {
        return isward;
    }

    public void setIsward(int isward) {
        this.isward = isward;
    }

    /**
     * The lists stay null until their setters run, and the getters return the stored reference
     * rather than a copy.
     */
    private ArrayList<MouthGuradDoctorItemBean> goodlist;
    private ArrayList<MouthGuradDoctorItemBean> nolist;
    private ArrayList<MouthGuradDoctorItemBean> badlist;

    public int getNoRemind() {
        return noRemind;
    }

    public void setNoRemind(int noRemind) {
        this.noRemind = noRemind;
    }

    public int getBadRemind() {
        return badRemind;
    }

    public void setBadRemind(int badRemind) {
        this.badRemind = badRemind;
    }

    public int getGoodRemind() {
        return goodRemind;
    }

    public void setGoodRemind(int goodRemind) {
        this.goodRemind = goodRemind;
    }

    public ArrayList<MouthGuradDoctorItemBean> getGoodlist() {
        return goodlist;
    }

    public void setGoodlist(ArrayList<MouthGuradDoctorItemBean> goodlist) {
        this.goodlist = goodlist;
    }

    public ArrayList<MouthGuradDoctorItemBean> getNolist() {
        return nolist;
    }

    public void setNolist(ArrayList<MouthGuradDoctorItemBean> nolist) {
        this.nolist = nolist;
    }

    public ArrayList<MouthGuradDoctorItemBean> getBadlist() {
        return badlist;
    }

    public void setBadlist(ArrayList<MouthGuradDoctorItemBean> badlist) {
        this.badlist = badlist;
    }
}
