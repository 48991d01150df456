/*
 * Stand-in for the Umeng analytics SDK, which can't be had: page and session reports go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
