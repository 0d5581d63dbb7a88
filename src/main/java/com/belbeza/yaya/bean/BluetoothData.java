/*
 * Holds ten double readings and two strings, all supplied together through the single constructor
 * and exposed through plain getters and setters. There is no no-argument constructor, so every
 * value must be known when an instance is made.
 */
package com.belbeza.yaya.bean;

public class BluetoothData {
    /**
     * Declared in a different order (wz, wy, wx, az, ax, ay) from the constructor parameters; only
     * the constructor order matters to callers.
     */
    private double q0_,q1_,q2_,q3_,wz,wy,wx,az,ax,ay;
    private String mm,putStr;

    public String getMm() {
        return mm;
    }

    public void setMm(String mm) {
        this.mm = mm;
    }

    public String getPutStr() {
        return putStr;
    }

    public void setPutStr(String putStr) {
        this.putStr = putStr;
    }

    /**
     * Arguments run q0_ to q3_, then ax, ay, az, then wx, wy, wz, then mm and put. Every numeric
     * argument is a double, so swapping two of them still compiles and silently stores a reading
     * under the wrong field; for example, passing the wz value first among the six ends up in ax.
     */
    public BluetoothData(double q0_, double q1_, double q2_, double q3_, double ax, double ay, double az, double wx, double wy, double wz, String mm,String put) {
        this.q0_ = q0_;
        this.q1_ = q1_;
        this.q2_ = q2_;
        this.q3_ = q3_;
        this.wz = wz;
        this.wy = wy;
        this.wx = wx;
        this.az = az;
        this.ax = ax;
        this.ay = ay;
        this.mm = mm;
        this.putStr = put;
    }

    public double getQ0_() {
        return q0_;
    }

    public void setQ0_(double q0_) {
        this.q0_ = q0_;
    }

    public double getQ1_() {
        return q1_;
    }

    public void setQ1_(double q1_) {
        this.q1_ = q1_;
    }

    public double getQ2_() {
        return q2_;
    }

    public void setQ2_(double q2_) {
        this.q2_ = q2_;
    }

    public double getQ3_() {
        return q3_;
    }

    public void setQ3_(double q3_) {
        this.q3_ = q3_;
    }

    public double getWz() {
        return wz;
    }

    public void setWz(double wz) {
        this.wz = wz;
    }

    public double getWy() {
        return wy;
    }

    public void setWy(double wy) {
        this.wy = wy;
    }

    public double getWx() {
        return wx;
    }

    public void setWx(double wx) {
        this.wx = wx;
    }

    public double getAz() {
        return az;
    }

    public void setAz(double az) {
        this.az = az;
    }

    public double getAx() {
        return ax;
    }

    public void setAx(double ax) {
        this.ax = ax;
    }

    public double getAy() {
        return ay;
    }

    public void setAy(double ay) {
        this.ay = ay;
    }
}
