/*
 * Wraps one private SharedPreferences file, "yayaband", in typed get and put helpers. Each type
 * has an overload taking a Context and one using MyApp's application, so both reach the same file.
 * Writes use commit(), which saves synchronously before returning. Reads return a fixed default
 * when the key is missing.
 */
package com.belbeza.yaya.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbeza.yaya.MyApp;

public class CacheUtils {
    /**
     * Renaming this file leaves every value saved under the old name unreadable here.
     */
    private static final String CACHE_NAME = "yayaband";

    /**
     * The Context-free overloads depend on MyApp.getInstance() having been set up first.
     */
    public static void putString(String key, String value) {
        CacheUtils.putString(MyApp.getInstance().getApplication(), key, value);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The removal of key is committed before the method returns.
     */
    public static void removedString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).commit();//删除指定的键值
        sharedPreferences.edit().clear();
    }


    public static String getString(String key) {
        return CacheUtils.getString(MyApp.getInstance().getApplication(), key);
    }

    /**
     * Goes through the application context, so any Context opens the same file; a missing key
     * yields "", which initTokenCookie treats as no token.
     */
    public static String getString(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putInteger(String key, int value) {
        CacheUtils.putInteger(MyApp.getInstance().getApplication(), key, value);
    }

    public static void putInteger(Context context, String key, int value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        return CacheUtils.getInt(MyApp.getInstance().getApplication(), key);
    }

    /**
     * A missing key returns -1, so a stored -1 cannot be told apart from no value.
     */
    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getInt(key, -1);
    }

    /**
     * 保存boolean的值到cache中
     */
    public static void putBoolean(String key, boolean value) {
        CacheUtils.putBoolean(MyApp.getInstance().getApplication(), key, value);
    }

    /**
     * 保存boolean的值到cache中
     */
    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * 获取boolean数据
     *
     * @param key 键
     */
    public static boolean getBoolean(String key) {
        // Unboxes the Boolean from the Context overload; it is never null because the default is
        // false.
        return CacheUtils.getBoolean(MyApp.getInstance().getApplication(), key);
    }

    /**
     * 获取boolean数据
     *
     * @param context 上下文对象
     * @param key     键
     */
    public static Boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    //往SharedPreferences中存入键值对数据
    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    //根据key获取存储在SharedPreferences键为key的值
    public static Long getLong(Context context, String key) {
        // A missing key returns 0, boxed into a Long.
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }
}
