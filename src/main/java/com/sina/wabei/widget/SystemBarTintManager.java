package com.sina.wabei.widget;

import android.app.Activity;
import android.os.Build;

/**
 * Tints the status bar of an activity.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enable) {
        enabled = enable;
    }

    /** Tints the status bar with the colour resource, when tinting is enabled. */
    public void setStatusBarTintResource(int colorRes) {
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
