package com.belbeza.yaya.bean;

public class NewApkBean extends ResponseBean<NewApkBean.DataBean> {

    /**
     * No caller reads its members.
     */
    public static class DataBean {
    }
}
