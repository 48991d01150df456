package com.sina.wabei.util;

import android.util.Log;

/** Debug log under the app's tag. */
public class Logger {
    public static void d(String msg) {
        Log.d("wabei", String.valueOf(msg));
    }
}
