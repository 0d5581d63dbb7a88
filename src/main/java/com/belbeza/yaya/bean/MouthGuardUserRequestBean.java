/*
 * Describes a paged user list query for one doctor: page position, page size, user category code
 * and day offset. All five values come from the constructor, and four of them have getters and
 * setters.
 */
package com.belbeza.yaya.bean;

public class MouthGuardUserRequestBean {
    /**
     * 当前页码(服务器根据lastOrd和pagenum,给出当前所请求的数据)
     */
    private int ord;
    /**
     * 当前页面消息显示的条目数
     */
    private int pagenum;
    /**
     *
     * 20-门诊；21-早；22-早&晚；23-无
     */
    private int userType;
    /*
    0-今天，1-昨天，2-前天
     */
    private int dataType;

    public MouthGuardUserRequestBean(int ord, int pagenum, int userType, int dataType, int doctor_id) {
        this.ord = ord;
        this.pagenum = pagenum;
        this.userType = userType;
        this.dataType = dataType;
        this.doctor_id = doctor_id;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Declared after the accessors but set by the constructor like the others. It has no getter or
     * setter, so it cannot be changed after construction.
     */
    private int doctor_id;
}
