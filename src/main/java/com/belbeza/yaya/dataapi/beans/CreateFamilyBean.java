package com.belbeza.yaya.dataapi.beans;

/**
 * Result of creating a family: the first member's id and the new session token.
 */
public class CreateFamilyBean {
    private int fdId;
    private String userToken;

    public int getFdId() {
        return fdId;
    }

    public String getUserToken() {
        return userToken;
    }
}
