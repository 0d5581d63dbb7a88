package com.belbeza.yaya.bean;

/**
 * One health plan banner: the picture and the page opened on a tap.
 */
public class HealthPlanBannerItemBean {
    private String imgUrl;
    private String linkUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
