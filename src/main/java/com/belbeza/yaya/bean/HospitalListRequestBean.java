/*
 * Collects the parameters of a paged hospital list query. Each of the four constructors fills a
 * different subset, and fields a constructor leaves out keep their Java defaults of 0 or null.
 */
package com.belbeza.yaya.bean;

public class HospitalListRequestBean {
    private String longitude;
    private String latitude;
    /**
     * ord and lastOrd are separate fields. The two-int constructor sets ord while the others set
     * lastOrd, so callers must pick the constructor that fills the one the request needs.
     */
    private int ord;
    private int pagenum;
    private String search;
    private int lastOrd;
    private String order;
    private int hospital_id;
    public HospitalListRequestBean(String longitude,String latitude,int lastOrd,int pagenum,String search,String order){
        this.longitude = longitude;
        this.latitude = latitude;
        this.lastOrd = lastOrd;
        this.pagenum = pagenum;
        this.search = search;
        this.order = order;
    }

    public HospitalListRequestBean(int lastOrd,int pagenum,String search){
        this.lastOrd = lastOrd;
        this.pagenum = pagenum;
        this.search = search;
    }

    public HospitalListRequestBean(int ord,int pagenum){
        this.ord = ord;
        this.pagenum = pagenum;
    }

    /**
     * Three ints select this overload over the (int, int, String) one; passing a String as the
     * third argument picks the other.
     */
    public HospitalListRequestBean(int lastOrd,int pagenum,int hospital_id){
        this.lastOrd = lastOrd;
        this.pagenum = pagenum;
        this.hospital_id = hospital_id;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLastOrd(int lastOrd) {
        this.lastOrd = lastOrd;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void setSearch(String search) {
        this.search = search;
    }

}
