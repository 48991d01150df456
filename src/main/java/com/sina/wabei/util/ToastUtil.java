/*
 * Every toast goes through MainThread.run, so these may be called from any thread; the success
 * variants show the same short toast as show, and only showReward uses the long duration.
 */
package com.sina.wabei.util;

import android.widget.Toast;

import com.sina.wabei.App;

/**
 * Short toasts, shown on the main thread.
 */
public class ToastUtil {

    public static void show(int res) {
        show(App.a(res));
    }

    public static void show(String text) {
        MainThread.run(() -> Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showSuccess(int res) {
        show(res);
    }

    public static void showSuccess(String text) {
        show(text);
    }

    public static void showReward(String text) {
        MainThread.run(() -> Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show());
    }
}
