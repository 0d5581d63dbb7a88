/*
 * Callback for typed API results; onError ignores failures by default.
 */
package com.belbeza.yaya.dataapi;

public abstract class ApiCallback<T> {
    public void onError(String code, String msg){

    }
    public abstract void onSuccess(T data);
}
