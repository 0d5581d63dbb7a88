/*
 * Delivers loaded data with a cached flag, or an error text.
 */
package com.belbeza.yaya.dataapi;

public interface DbCallback<T> {
    void onData(T t,boolean cached);
    void onError(String s);
}
