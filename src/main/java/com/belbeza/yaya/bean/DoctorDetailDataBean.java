package com.belbeza.yaya.bean;

import java.util.ArrayList;

/**
 * The doctor page: the same doctor keys as DoctorItemDataBean plus the guard state. isopenward 1
 * means the doctor offers guarding; isward is -1 none, 0 invited, else guarding. It cannot extend
 * DoctorItemDataBean because HospDepList is typed DoctorHospDep here.
 */
public class DoctorDetailDataBean {
    private int Id;
    private String Name;
    private String HeadImg;
    private String Title;
    private String Expertise;
    private String describe;
    private int follow;
    private int heat;
    private int isfollow;
    private int isopenward;
    private int isward;
    private int ward_count;
    private ArrayList<DoctorHospDep> HospDepList;
    private ArrayList<MouthGuardMemberDataBean> wardMembers;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public String getTitle() {
        return Title;
    }

    public String getExpertise() {
        return Expertise;
    }

    public String getDescribe() {
        return describe;
    }

    public int getFollow() {
        return follow;
    }

    public int getHeat() {
        return heat;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public int getIsopenward() {
        return isopenward;
    }

    public int getIsward() {
        return isward;
    }

    public int getWard_count() {
        return ward_count;
    }

    public ArrayList<DoctorHospDep> getHospDepList() {
        return HospDepList;
    }

    public ArrayList<MouthGuardMemberDataBean> getWardMembers() {
        return wardMembers;
    }

    public void setWardMembers(ArrayList<MouthGuardMemberDataBean> wardMembers) {
        this.wardMembers = wardMembers;
    }
}
