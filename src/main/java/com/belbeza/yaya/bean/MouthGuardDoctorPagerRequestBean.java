/*
 * Carries a date-scope code and a doctor id, both fixed at construction and exposed through no
 * accessor.
 */
package com.belbeza.yaya.bean;

public class MouthGuardDoctorPagerRequestBean {
    private int dtType;
    private int doctor_id;

    public MouthGuardDoctorPagerRequestBean(int dtType, int doctor_id) {
        this.dtType = dtType;
        this.doctor_id = doctor_id;
    }
}
