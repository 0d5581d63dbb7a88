/*
 * Carries a family id, a confirm type and a doctor id, all fixed by its only constructor.
 */
package com.belbeza.yaya.bean;

public class ConfirmGuardBean {
    private int family_id,confirmtype,doctor_id;

    public ConfirmGuardBean(int family_id, int confirmtype, int doctor_id) {
        this.family_id = family_id;
        this.confirmtype = confirmtype;
        this.doctor_id = doctor_id;
    }
}
