package com.belbeza.yaya.bean;

public class FeedBackResultBean extends ResponseBean<FeedBackResultBean.DataBean> {

    /**
     * No caller reads its members.
     */
    public static class DataBean {
    }
}
