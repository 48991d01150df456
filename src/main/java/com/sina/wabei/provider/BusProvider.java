package com.sina.wabei.provider;

import com.sina.wabei.util.MainThread;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's event bus. Registering twice and unregistering an unknown object are harmless, and
 * events are delivered on the main thread whatever thread posts them.
 */
public class BusProvider {
    private static final Bus BUS = new Bus();
    private static final Set<Object> REGISTERED = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void regist(Object object) {
        if (REGISTERED.add(object)) {
            BUS.register(object);
        }
    }

    public static void unregist(Object object) {
        if (REGISTERED.remove(object)) {
            BUS.unregister(object);
        }
    }

    public static void post(Object event) {
        MainThread.run(() -> BUS.post(event));
    }
}
