/*
 * Holds a doctor id and a ward state code, both set once by the constructor and never exposed
 * through accessors.
 */
package com.belbeza.yaya.bean;

public class OpenGuardBean {
    public OpenGuardBean(int id,int ward){
        this.id = id;
        this.ward = ward;
    }
    private int id;     //医生ID
    private int ward;   //0-未选择开启；1-开启；2-未开启
}
