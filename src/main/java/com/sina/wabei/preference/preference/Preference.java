package com.sina.wabei.preference.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.wabei.App;

/**
 * The app's settings, kept in SharedPreferences under int keys.
 */
public class Preference {

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static String getString(int key) {
        return getString(key, null);
    }

    public static String getString(int key, String def) {
        return prefs().getString(String.valueOf(key), def);
    }

    /** A null value removes the key. */
    public static void setString(int key, String value) {
        if (value == null) {
            prefs().edit().remove(String.valueOf(key)).apply();
        } else {
            prefs().edit().putString(String.valueOf(key), value).apply();
        }
    }

    public static int getInt(int key, int def) {
        return prefs().getInt(String.valueOf(key), def);
    }

    public static boolean getBoolean(int key) {
        return prefs().getBoolean(String.valueOf(key), false);
    }

    public static void setBoolean(int key, boolean value) {
        prefs().edit().putBoolean(String.valueOf(key), value).apply();
    }
}
