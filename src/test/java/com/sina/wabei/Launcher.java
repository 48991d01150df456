/*
 * Runs as a Robolectric test under a runner that turns on native graphics on x86_64. It starts
 * ApiServer through TestServer, turns the package's launch intent into an activity class and
 * builds that activity. It then advances the main looper and real time together for three seconds.
 * Last it prints every visible, non-empty TextView under the decor view and, with native graphics,
 * draws the decor view into a bitmap saved as target/launcher.png, then stops the server.
 */
package com.sina.wabei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: ApiServer in-process, then the manifest's launcher activity; prints the texts
 * on screen and, where native graphics load, writes target/launcher.png. Not part of the test run
 * (see the README).
 */
@RunWith(Launcher.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    /** Robolectric's native graphics load on x86_64 only: there the run uses them, elsewhere not. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // JVMs report this architecture as either amd64 or x86_64. The property is set in the
            // static initializer, before any Runner is built.
            if (System.getProperty("os.arch").matches("amd64|x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }
    }

    @Test
    public void start() throws Exception {
        ApiServer server = TestServer.start();
        System.out.println("ApiServer on port " + server.port());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // fail throws, so the code below that uses intent runs only when a launcher activity
            // exists.
            fail("The manifest names no launcher activity (ui.home.MainActivity with a MAIN/LAUNCHER intent filter) yet");
        }
        String name = intent.getComponent().getClassName();
        System.out.println("Launching " + name);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view is attached before the loop below.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Three seconds of the app's time (delayed posts run) and of real time (the server answers).
        for (int i = 0; i < 30; i++) {
            // idleFor moves the main looper's clock forward 100 ms and runs what falls due; the
            // sleep gives the server real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Texts on screen:");
        print(root);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No PNG: native graphics do not load on " + System.getProperty("os.arch"));
        } else {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/launcher.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/launcher.png");
        }
        server.stop();
    }

    private static void print(View view) {
        // A hidden view and everything under it are skipped, so only texts a user could see are
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
