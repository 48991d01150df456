package com.sina.wabei.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread: at once when called on it, else posted to it.
 */
public class MainThread {
    private static Handler handler;

    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            synchronized (MainThread.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            handler.post(runnable);
        }
    }
}
