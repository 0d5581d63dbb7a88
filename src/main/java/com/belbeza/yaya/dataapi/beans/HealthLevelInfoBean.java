/*
 * Holds a level summary: level, accumulated and today's experience, points, today's percent, and a
 * designation with its image. All numbers are ints that default to 0; no range is enforced, so
 * todayPercent is stored as given.
 */
package com.belbeza.yaya.dataapi.beans;

public class HealthLevelInfoBean {
    private int lev;
    private int accExp;
    private int point;
    private int todayExp;
    private int todayPercent;
    private String designation;
    private String des_img;

    public int getLev() {
        return lev;
    }

    public void setLev(int lev) {
        this.lev = lev;
    }

    public int getAccExp() {
        return accExp;
    }

    public void setAccExp(int accExp) {
        this.accExp = accExp;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getTodayExp() {
        return todayExp;
    }

    public void setTodayExp(int todayExp) {
        this.todayExp = todayExp;
    }

    public int getTodayPercent() {
        return todayPercent;
    }

    public void setTodayPercent(int todayPercent) {
        this.todayPercent = todayPercent;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDes_img() {
        return des_img;
    }

    public void setDes_img(String des_img) {
        this.des_img = des_img;
    }
}
