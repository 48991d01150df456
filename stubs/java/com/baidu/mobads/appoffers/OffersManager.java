/*
 * Stand-in for the Baidu offer-wall SDK's manager (the SDK can't be had): keeps the user name and
 * the points listener; no points ever arrive.
 */
package com.baidu.mobads.appoffers;

import android.content.Context;

public class OffersManager {
    private static String userName;
    private static PointsUpdateListener listener;

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static void setPointsUpdateListener(Context context, PointsUpdateListener l) {
        listener = l;
    }
}
