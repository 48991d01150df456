/*
 * Converts dp to pixels by the screen density, adding 0.5 so positive values round to nearest.
 */
package com.sina.wabei.util;

import android.content.Context;

/** Unit conversion. */
public class DensityUtil {
    /** dp to pixels. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
