/*
 * Holds a user's profile: points and coupon count as ints defaulting to 0, and phone, family name,
 * head image URL, title and title image as strings that stay null until set. Several string fields
 * share their names with FamilyInfoBean.
 */
package com.belbeza.yaya.dataapi.beans;

public class UserInfoBean {

    private int Point;
    private String Phone;
    private String FamilyName;
    private int CouponCount;
    private String HeadImgUrl;
    private String Title_img;
    private String Title;

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getFamilyName() {
        return FamilyName;
    }

    public void setFamilyName(String familyName) {
        FamilyName = familyName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTitle_img() {
        return Title_img;
    }

    public void setTitle_img(String title_img) {
        Title_img = title_img;
    }

    public int getPoint() {
        return Point;
    }

    public void setPoint(int point) {
        Point = point;
    }

    public int getCouponCount() {
        return CouponCount;
    }

    public void setCouponCount(int couponCount) {
        CouponCount = couponCount;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
