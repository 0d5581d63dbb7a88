package com.belbeza.yaya.bean;

public class Create_Account_Result extends ResponseBean<Create_Account_Result.DataBean> {

    /**
     * No caller reads its members.
     */
    public static class DataBean {
    }
}
