package com.sina.wabei.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.wabei.App;

/** The app's version. */
public class at {
    /** The version name of the manifest, "" if it can't be read. */
    public static String a() {
        Context context = App.a();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
