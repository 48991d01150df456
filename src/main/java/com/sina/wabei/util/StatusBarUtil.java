package com.sina.wabei.util;

import android.app.Activity;
import android.content.res.Resources;

/** Status bar. */
public class StatusBarUtil {
    /** The status bar height in pixels, 0 when the system doesn't tell it. */
    public static int getHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
