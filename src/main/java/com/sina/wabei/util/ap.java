package com.sina.wabei.util;

import android.util.Log;

/**
 * Log: a debug, b info, c debug under the caller's class name, d error.
 */
public class ap {
    private static final String TAG = "wabei";

    public static void a(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void b(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void c(Object owner, String msg) {
        Log.d(owner.getClass().getSimpleName(), String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
