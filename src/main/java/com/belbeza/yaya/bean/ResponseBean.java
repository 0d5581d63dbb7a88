package com.belbeza.yaya.bean;

/**
 * The data of a {code, data, msg} reply. Each subclass fixes T, and Gson resolves data against it.
 */
public class ResponseBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}
