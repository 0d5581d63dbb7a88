package com.belbeza.yaya.dataapi.beans;

/**
 * Result of asking for a login SMS code. state 1 sent (info is shown), 3 wrong code, 4 too many
 * today.
 */
public class VerificationCodeBean {
    private int state;
    private String info;

    public int getState() {
        return state;
    }

    public String getInfo() {
        return info;
    }
}
