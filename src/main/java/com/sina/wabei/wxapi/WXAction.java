package com.sina.wabei.wxapi;

import java.util.HashMap;

/**
 * The actions waiting for WeChat's answer, by request transaction; WXEntryActivity runs them.
 */
public class WXAction {
    private static final WXAction INSTANCE = new WXAction();
    private final HashMap<String, Runnable> actions = new HashMap<>();

    public static WXAction getInstance() {
        return INSTANCE;
    }

    public synchronized void addAction(String transaction, Runnable action) {
        actions.put(transaction, action);
    }

    /** Runs and forgets the action of this transaction, if any. */
    public void runAction(String transaction) {
        Runnable action;
        synchronized (this) {
            action = actions.remove(transaction);
        }
        if (action != null) {
            action.run();
        }
    }
}
