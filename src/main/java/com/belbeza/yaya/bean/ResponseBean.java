package com.belbeza.yaya.bean;

/**
 * Typed {code, data, msg} envelope. Each subclass fixes T, and Gson resolves data against it.
 */
public class ResponseBean<T> {
    private String code;
    private T data;
    private String msg;

    public T getData() {
        return data;
    }
}
