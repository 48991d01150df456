package com.sina.wabei.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sina.wabei.R;

/** Puts a fragment into the container of the activity's layout. */
public class FragmentUtil {
    public static void addFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }
}
