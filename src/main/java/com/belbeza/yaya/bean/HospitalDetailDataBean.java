/*
 * Holds the full detail record for one hospital: identity, contact and location data, distance,
 * counters, description text and images, plus its list of HopitalDoctorBean entries. Values come
 * in through the twelve-argument constructor or the setters and go out through the getters, with
 * no logic beyond storage. The constructor covers identity, location, doctor list and description.
 * desc_imgs, isfollow, heat, doc_count and follow_count are filled only by their setters and
 * otherwise stay null or 0. toString prints the same twelve fields the constructor takes.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class HospitalDetailDataBean {
    /**
     * Image addresses that go with the description. The getter returns the stored list itself, so
     * changes a caller makes to it are seen by this bean.
     */
    private ArrayList<String> desc_imgs;

    /**
     * Kept as an int rather than a boolean; the class attaches no meaning to its values and does
     * not check them.
     */
    private int isfollow;
    private int heat;
    private int doc_count;
    private int follow_count;
    private int Id;
    private String Name;
    private String Logourl;
    private String Locaddress;
    private String Department;
    private String Createdt;
    private String phone;
    /**
     * dis is held separately from longitude and latitude. Nothing here computes it from the
     * coordinates, so it is only as current as the last value set.
     */
    private double dis;
    private double longitude;
    private double latitude;
    /**
     * Same sharing rule as desc_imgs: the getter and setter pass the list reference through
     * without copying. It may be null when it was never supplied.
     */
    private ArrayList<HopitalDoctorBean> DoctorList;
    private String describe;

    public ArrayList<String> getDesc_imgs() {
        return desc_imgs;
    }

    public void setDesc_imgs(ArrayList<String> desc_imgs) {
        this.desc_imgs = desc_imgs;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public int getDoc_count() {
        return doc_count;
    }

    public void setDoc_count(int doc_count) {
        this.doc_count = doc_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLogourl() {
        return Logourl;
    }

    public void setLogourl(String logourl) {
        Logourl = logourl;
    }

    public String getLocaddress() {
        return Locaddress;
    }

    public void setLocaddress(String locaddress) {
        Locaddress = locaddress;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getCreatedt() {
        return Createdt;
    }

    public void setCreatedt(String createdt) {
        Createdt = createdt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDis() {
        return dis;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public ArrayList<HopitalDoctorBean> getDoctorList() {
        return DoctorList;
    }

    public void setDoctorList(ArrayList<HopitalDoctorBean> doctorList) {
        DoctorList = doctorList;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Takes twelve values. The five fields it skips keep Java defaults until their setters run;
     * for example, a bean built here reports getHeat() as 0 and getDesc_imgs() as null.
     */
    public HospitalDetailDataBean(int id, String name, String logourl, String locaddress, String department, String createdt, String phone, double dis, double longitude, double latitude, ArrayList<HopitalDoctorBean> doctorList, String describe) {
        Id = id;
        Name = name;
        Logourl = logourl;
        Locaddress = locaddress;
        Department = department;
        Createdt = createdt;
        this.phone = phone;
        this.dis = dis;
        this.longitude = longitude;
        this.latitude = latitude;
        DoctorList = doctorList;
        this.describe = describe;
    }

    /**
     * DoctorList is printed through ArrayList's own toString, so each doctor appears as that
     * bean's toString output, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "HospitalDetailDataBean{" +
                "Id=" + Id +
                ", Name='" + Name + '\'' +
                ", Logourl='" + Logourl + '\'' +
                ", Locaddress='" + Locaddress + '\'' +
                ", Department='" + Department + '\'' +
                ", Createdt='" + Createdt + '\'' +
                ", phone='" + phone + '\'' +
                ", dis=" + dis +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", DoctorList=" + DoctorList +
                ", describe='" + describe + '\'' +
                '}';
    }
}
