/*
 * Plain stand-in for Baidu's native feed ad loader (BaiduNative, shrunk to "a"): the SDK can't be
 * had, so every request answers "no ad" through the listener's failure method.
 */
package com.baidu.mobad.feeds;

import android.app.Activity;

public class a_2 {
    private final b listener;

    public a_2(Activity activity, String placeId, b listener) {
        this.listener = listener;
    }

    /** makeRequest */
    public void a(g params) {
        listener.onNativeFail(c.LOAD_AD_FAILED);
    }
}
