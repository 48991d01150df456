package com.sina.wabei.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nineoldandroids.view.animation.AnimatorProxy;

import rx.functions.Action2;

/**
 * The channel menu's panel. Callbacks get how the panel shows and hides (true: by fading and
 * leaving the layout, where view properties are only emulated, before Android 3.0, and a moved
 * view would keep its touch area; false: by sliding) and whether the menu was open before.
 */
public class MenuPanel {
    private static final boolean FADE = AnimatorProxy.NEEDS_PROXY;
    private static boolean open;

    /** Sets the menu closed and runs setUp once the panel has its size. */
    public static void setUp(View panel, Action2<Boolean, Boolean> setUp) {
        open = false;
        if (panel.getHeight() > 0) {
            setUp.call(FADE, false);
            return;
        }
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                panel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setUp.call(FADE, false);
            }
        });
    }

    /** Opens or closes the menu through toggle. */
    public static void toggle(Action2<Boolean, Boolean> toggle) {
        boolean was = open;
        open = !open;
        toggle.call(FADE, was);
    }

    /** Shows or hides a tip. */
    public static void showTip(View tip, boolean shown) {
        tip.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }
}
