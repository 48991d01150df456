/*
 * Adds a red, centred, padded white text across the top of a FrameLayout in the activity and
 * removes it two seconds later. Each call adds its own view, so notices shown in quick succession
 * overlap.
 */
package com.sina.wabei.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;

/** A short notice shown for two seconds at the top of a view of the activity. */
public class NoticeUtil {
    public static void show(Activity activity, String message, int containerId) {
        View container = activity == null ? null : activity.findViewById(containerId);
        // A null activity, a missing id or a container other than a FrameLayout makes the call do
        // nothing.
        if (!(container instanceof FrameLayout)) {
            return;
        }
        TextView notice = new TextView(activity);
        notice.setText(message);
        notice.setGravity(Gravity.CENTER);
        notice.setPadding(0, DensityUtil.dip2px(activity, 8), 0, DensityUtil.dip2px(activity, 8));
        notice.setTextColor(Color.WHITE);
        notice.setBackgroundColor(App.getColor(R.color.app_main_red));
        ((ViewGroup) container).addView(notice, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        notice.postDelayed(() -> ((ViewGroup) container).removeView(notice), 2000);
    }
}
