package com.sina.wabei.share.listener;

/**
 * The outcome of a login or share that the other app reports later.
 */
public interface AuthListener {
    void onComplete(Object result);

    void onFail(boolean cancelled, Exception e);
}
