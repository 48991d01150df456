package com.sina.wabei;

import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;
import com.sina.wabei.preference.preference.Preference;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the server stand-in in-process for a test and waits for its answers on the main looper. */
public class TestServer {
    private static ApiServer last;

    /** Stops the server started before, starts ApiServer on a free port and points the app at it. */
    public static ApiServer start() throws IOException {
        // Robolectric drops queued frames between tests, so an unfinished animation would stall every later one.
        ValueAnimator.clearAllAnimations();
        if (last != null) {
            last.stop();
        }
        ApiServer server = last = ApiServer.start(0);
        Preference.setString(1, "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Makes server answer path with a bare success that has no items; the flag is set once it did. */
    public static AtomicBoolean answerBare(ApiServer server, String path) throws ClassNotFoundException {
        AtomicBoolean answered = new AtomicBoolean();
        Class<?> action = Class.forName("server.ApiServer$Action");
        Map<String, Object> actions = ReflectionHelpers.getField(server, "actions");
        actions.put(path, Proxy.newProxyInstance(action.getClassLoader(), new Class<?>[]{action}, (proxy, method, args) -> {
            answered.set(true);
            return new HashMap<String, Object>();
        }));
        return answered;
    }

    /** Idles the main looper until done holds; fails after 30 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no answer within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
