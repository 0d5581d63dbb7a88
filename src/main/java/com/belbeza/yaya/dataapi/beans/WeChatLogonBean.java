package com.belbeza.yaya.dataapi.beans;

/**
 * Result of a WeChat logon. status -1 needs a phone, 0 needs registration, 1 logged in.
 */
public class WeChatLogonBean {
    private int status;
    private String token;
    private String phone;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }
}
