package com.sina.wabei.util;

import android.util.Log;

/** Log under the app's tag: d debug, i info, e error; d with an owner logs under its class name. */
public class Logger {
    private static final String TAG = "wabei";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(Object owner, String msg) {
        Log.d(owner.getClass().getSimpleName(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
