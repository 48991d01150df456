package com.sina.wabei;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.MainThread;

import rx.functions.Action1;

/**
 * Static access to the application context, its resources and the logged-in user.
 */
public class App {
    /** Screen width in pixels. */
    public static int screenWidth;

    private static Context context;
    private static UserInfo userInfo;
    /** The key 15 JSON that userInfo was parsed from. */
    private static String userJson;

    /** The manifest's application class: hands App its context and the screen width. */
    public static class Main extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            context = this;
            userInfo = null;
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String a(int id) {
        return context.getString(id);
    }

    public static String a(int id, Object... args) {
        return context.getString(id, args);
    }

    public static String getString(int id, Object... args) {
        return context.getString(id, args);
    }

    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public static String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    /** Whether this is a debuggable build. */
    public static boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The distribution channel from the manifest's UMENG_CHANNEL meta-data. */
    public static String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The logged-in user, read from the JSON stored under key 15 (again once it changed), or null. */
    public static UserInfo getUser() {
        String json = Preference.getString(15);
        if (userInfo == null || !TextUtils.equals(json, userJson)) {
            userJson = json;
            userInfo = JsonUtils.fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    /** Drops the cached user so the next getUser() reads key 15 again. */
    public static void clearUser() {
        userInfo = null;
    }

    public static void getUserInfo(Action1<UserInfo> onUser) {
        getUserInfo(onUser, null);
    }

    /** Runs onUser with the logged-in user on the main thread, else onNoUser when given. */
    public static void getUserInfo(Action1<UserInfo> onUser, Runnable onNoUser) {
        UserInfo user = getUser();
        if (user != null) {
            MainThread.run(() -> onUser.call(user));
        } else if (onNoUser != null) {
            MainThread.run(onNoUser);
        }
    }

}
