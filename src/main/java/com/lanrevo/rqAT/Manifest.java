/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.lanrevo.rqAT;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限，用于JPush
         */
        public static final String JPUSH_MESSAGE="com.lanrevo.rqAT.permission.JPUSH_MESSAGE";
    }
}
