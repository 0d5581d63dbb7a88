package com.belbeza.yaya.bean;

/**
 * One entry of a campaign's statusConfig: key is matched against the status, value is
 * "type;target".
 */
public class StatusConfigItemBean {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
