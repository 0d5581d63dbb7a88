/*
 * Reads and writes typed values in one SharedPreferences file named by CACHE_NAME, opened with
 * MODE_MULTI_PROCESS so that each call asks the platform to recheck the file for changes made by
 * other processes. Each type except long pairs a Context overload with one that uses the MyApp
 * application context. Writes go through commit, which blocks the calling thread until the file is
 * written. Reads return a fixed default when the key is absent.
 */
package com.belbeza.yaya.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbeza.yaya.MyApp;

/**
 * <pre>
 * desc   : SharedPreference, 不同的进程共享，采用MODE_MULTI_PROCESS
 *
 * </pre>
 */
public class DiffProcessSpUtils {

    /**
     * Every method opens this same file name, so changing it orphans all values already stored.
     */
    private final static String CACHE_NAME = "yayaband_diff";


    //========================String
    public static void putString(String key, String value) {
        putString(MyApp.getInstance().getApplication(), key, value);
    }

    public static void putString(Context context, String key, String value) {
        // The boolean returned by commit is not passed back, so callers cannot tell whether the
        // write reached disk.
        context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                //commit会阻塞线程
                .edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return getString(MyApp.getInstance().getApplication(), key);
    }

    public static String getString(Context context, String key) {
        // Uses the application context, while the other getters use the given context directly.
        // Both name the same file, so they see the same data. A missing key yields an empty
        // string, so an empty stored value and an absent key look the same.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(key, "");

    }


    //========================Integer

    public static void putInteger(String key, int value) {
        putInteger(MyApp.getInstance().getApplication(), key, value);
    }

    public static void putInteger(Context context, String key, int value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                .edit().putInt(key, (value)).commit();
    }

    public static int getInt(String key) {
        return getInt(MyApp.getInstance().getApplication(), key);
    }

    public static int getInt(Context context, String key) {
        // Default -1, so a stored -1 cannot be told apart from a missing key. Reading a key that
        // was written as a long or a string throws ClassCastException.
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                .getInt(key, -1);
    }


    //========================Boolean
    public static void putBoolean(String key, boolean value) {
        putBoolean(MyApp.getInstance().getApplication(), key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                .edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(MyApp.getInstance().getApplication(), key);
    }

    /**
     * Returns a boxed Boolean made from the primitive result, so it is never null, and the String
     * overload unboxes it. A missing key gives false.
     */
    public static Boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                .getBoolean(key, false);
    }


    //========================Long
    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                .edit().putLong(key, (value)).commit();
    }

    /**
     * Boxed Long with default 0. Only Context overloads exist for long values.
     */
    public static Long getLong(Context context, String key) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_MULTI_PROCESS)
                .getLong(key, 0);
    }


}
