package com.belbeza.yaya.bean;

import java.util.ArrayList;

/**
 * One guard relation row: the doctor (user side) or the family (doctor side), with the members it
 * covers. ord is the paging cursor.
 */
public class MouthGuardItemDataBean {
    private int id;
    private String name;
    private String img;
    private String title;
    private String phone;
    private String remarks;
    private int ord;
    private int ward_status;
    private ArrayList<MouthGuardMemberDataBean> wardmembers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getOrd() {
        return ord;
    }

    public int getWard_status() {
        return ward_status;
    }

    public void setWard_status(int ward_status) {
        this.ward_status = ward_status;
    }

    public ArrayList<MouthGuardMemberDataBean> getWardmembers() {
        return wardmembers;
    }
}
