/*
 * Bundles a brushing-state query: page position ord, date scope dtType, brushType, doctor_id, and
 * a page size fixed at 12.
 */
package com.belbeza.yaya.bean;

public class MouthGuardAllBrushStateRequestBean {
    /**
     * 当前页码(服务器根据lastOrd和pagenum,给出当前所请求的数据)
     */
    private int ord;
    /**
     * 历史还是当天0是当天 1是历史 2是某一天
     */
    private int dtType;
    /**
     * 21-早；22-早&晚
     */
    private int brushType;
    private int doctor_id;
    /**
     * No constructor argument sets this value, and the class has no setter for it.
     */
    private int pagenum = 12;

    public MouthGuardAllBrushStateRequestBean(int ord, int dtType, int brushType, int doctor_id) {
        this.ord = ord;
        this.dtType = dtType;
        this.brushType = brushType;
        this.doctor_id = doctor_id;
    }
}
