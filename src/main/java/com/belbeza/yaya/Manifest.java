package com.belbeza.yaya;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission names, each prefixed with the app package.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.belbeza.yaya.permission.JPUSH_MESSAGE";
        public static final String RECEIVE="com.belbeza.yaya.RECEIVE";
    }
}
