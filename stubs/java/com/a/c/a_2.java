/*
 * Stand-in for the shrunk name of NineOldAndroids' view.ViewHelper (class "a", named a_2 as the
 * app's files name it).
 */
package com.a.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class a_2 {
    /** setAlpha */
    public static void a(View view, float value) {
        ViewHelper.setAlpha(view, value);
    }

    /** setRotation */
    public static void b(View view, float value) {
        ViewHelper.setRotation(view, value);
    }

    /** setTranslationY */
    public static void f(View view, float value) {
        ViewHelper.setTranslationY(view, value);
    }
}
