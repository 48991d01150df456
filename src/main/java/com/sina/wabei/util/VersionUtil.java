package com.sina.wabei.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.wabei.App;

/** The app's version. */
public class VersionUtil {
    /** The version name of the manifest, "" if it can't be read. */
    public static String getVersionName() {
        Context context = App.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
