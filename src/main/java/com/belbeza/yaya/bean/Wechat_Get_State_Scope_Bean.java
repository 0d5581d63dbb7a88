package com.belbeza.yaya.bean;

/**
 * scope and state for the WeChat SendAuth request, at the top level of the reply.
 */
public class Wechat_Get_State_Scope_Bean {
    private String scope;
    private String state;

    public String getScope() {
        return scope;
    }

    public String getState() {
        return state;
    }
}
