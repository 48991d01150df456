package com.sina.wabei.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Shows a fragment in the activity_shell container. */
public class n {
    public static void a(FragmentActivity activity, Fragment fragment) {
        FragmentUtil.addFragment(activity, fragment);
    }
}
