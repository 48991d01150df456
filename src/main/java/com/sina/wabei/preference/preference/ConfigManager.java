package com.sina.wabei.preference.preference;

import android.support.v4.app.Fragment;

import com.sina.wabei.preference.a.PageInfo;

import java.util.HashMap;

import rx.functions.Action1;

/**
 * Hands each page its analytics info: its class name, and whether it is a fragment.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final HashMap<Class<?>, PageInfo> infos = new HashMap<>();

    public static ConfigManager get() {
        return INSTANCE;
    }

    public void uiInfo(Object page, Action1<PageInfo> callback) {
        PageInfo info = infos.get(page.getClass());
        if (info == null) {
            info = new PageInfo(page.getClass().getSimpleName(), page instanceof Fragment);
            infos.put(page.getClass(), info);
        }
        callback.call(info);
    }
}
