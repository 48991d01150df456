package com.sina.wabei;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The stack of open activities.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static a_2 a() {
        return INSTANCE;
    }

    public void b(Activity activity) {
        activities.add(activity);
    }

    public void c(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public void b() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
