package com.belbeza.yaya.bean;

/**
 * A guarded family member as the doctor sees it: family_id is the family, id the member.
 */
public class MouthGuradDoctorItemBean {
    private int id;
    private int family_id;
    private String name;
    private String img;
    private int ward_status;
    private int isremind;

    public int getId() {
        return id;
    }

    public int getFamily_id() {
        return family_id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getWard_status() {
        return ward_status;
    }

    public int getIsremind() {
        return isremind;
    }

    public void setIsremind(int isremind) {
        this.isremind = isremind;
    }
}
