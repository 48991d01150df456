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
        be.a(() -> Toast.makeText(App.a(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showSuccess(int res) {
        show(res);
    }

    public static void showReward(String text) {
        be.a(() -> Toast.makeText(App.a(), text, Toast.LENGTH_LONG).show());
    }
}
