package com.sina.wabei.share.impl;

import com.sina.wabei.share.listener.AuthListener;

/**
 * Base of the share platforms: the app id to use and the listener of the pending login or share.
 */
public abstract class AuthImpl {
    protected String appId;
    protected AuthListener authListener;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }
}
