package com.sina.wabei.util;

/**
 * Toasts: a for errors and notices, b for success, c for rewards.
 */
public class bk {

    public static void a(int res) {
        ToastUtil.show(res);
    }

    public static void a(String text) {
        ToastUtil.show(text);
    }

    public static void b(int res) {
        ToastUtil.showSuccess(res);
    }

    public static void b(String text) {
        ToastUtil.show(text);
    }

    public static void c(String text) {
        ToastUtil.showReward(text);
    }
}
