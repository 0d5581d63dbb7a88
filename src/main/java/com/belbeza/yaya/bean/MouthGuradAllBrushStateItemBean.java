package com.belbeza.yaya.bean;

/**
 * A guarded member with ord, the paging cursor of the all-members list.
 */
public class MouthGuradAllBrushStateItemBean extends MouthGuradDoctorItemBean {
    private int ord;

    public int getOrd() {
        return ord;
    }
}
