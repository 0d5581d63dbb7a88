package com.belbeza.yaya.bean;

/**
 * Request body {id} for a doctor or hospital detail.
 */
public class HospitalDoctorDetailRequestBean {
    private int id;

    public HospitalDoctorDetailRequestBean(int id) {
        this.id = id;
    }
}
