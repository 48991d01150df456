/*
 * Keeps one process-wide list of activities that callers add and remove themselves, so finishAll
 * can finish each one still registered.
 */
package com.sina.wabei;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The stack of open activities.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static ActivityStack get() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public void finishAll() {
        // Iterating a copy keeps the loop valid if remove runs while it is going.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
