package com.sina.wabei.share;

import android.app.Activity;

import com.sina.wabei.share.impl.AuthImpl;

import java.util.HashMap;

/**
 * One platform object per class, so WXEntryActivity finds the one that started the share; the
 * latest caller's app id is used.
 */
public class AuthorizeManager {
    private static final AuthorizeManager INSTANCE = new AuthorizeManager();
    private final HashMap<Class<?>, AuthImpl> impls = new HashMap<>();

    public static AuthorizeManager get() {
        return INSTANCE;
    }

    public synchronized Object getInstance(Activity activity, Class<?> clazz, String appId) {
        AuthImpl impl = impls.get(clazz);
        if (impl == null) {
            try {
                impl = (AuthImpl) clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            impls.put(clazz, impl);
        }
        impl.setAppId(appId);
        return impl;
    }
}
