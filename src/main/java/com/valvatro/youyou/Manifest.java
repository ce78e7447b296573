/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.valvatro.youyou;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valvatro.youyou.permission.JPUSH_MESSAGE";
    }
}
