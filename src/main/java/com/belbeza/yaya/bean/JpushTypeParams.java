/*
 * Wraps a single string parameter, type_param, read and written through one getter and setter.
 */
package com.belbeza.yaya.bean;

public class JpushTypeParams {
    private String type_param;

    public String getType_param() {
        return type_param;
    }

    public void setType_param(String type_param) {
        this.type_param = type_param;
    }
}
