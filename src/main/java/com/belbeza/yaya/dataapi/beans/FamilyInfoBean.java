/*
 * Holds a family profile as plain fields: head image URL, family name, title and title image,
 * level, phone and a creation date kept as a raw string. Getter/setter pairs store values as
 * given, with no validation.
 */
package com.belbeza.yaya.dataapi.beans;

public class FamilyInfoBean {

    private String HeadImgUrl;
    private String FamilyName;
    private String Title;
    private String Title_img;
    /**
     * The only numeric field; it is 0 until set.
     */
    private int Level;
    private String Phone;
    private String CreateDt;


    public String getTitle_img() {
        return Title_img;
    }

    public void setTitle_img(String title_img) {
        Title_img = title_img;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String HeadImgUrl) {
        this.HeadImgUrl = HeadImgUrl;
    }

    public String getFamilyName() {
        return FamilyName;
    }

    public void setFamilyName(String FamilyName) {
        this.FamilyName = FamilyName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getCreateDt() {
        return CreateDt;
    }

    public void setCreateDt(String CreateDt) {
        this.CreateDt = CreateDt;
    }


}
