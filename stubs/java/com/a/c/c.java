/*
 * Stand-in for the shrunk name of NineOldAndroids' ViewPropertyAnimator: hands each call on to a real one.
 */
package com.a.c;

import android.view.View;

import com.a.a.b;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class c {
    private final ViewPropertyAnimator real;

    private c(ViewPropertyAnimator real) {
        this.real = real;
    }

    /** animate */
    public static c a(View view) {
        return new c(ViewPropertyAnimator.animate(view));
    }

    /** rotation */
    public c a(float value) {
        real.rotation(value);
        return this;
    }

    /** translationY */
    public c c(float value) {
        real.translationY(value);
        return this;
    }

    /** alpha */
    public c d(float value) {
        real.alpha(value);
        return this;
    }

    /** setListener; like the library on newer platforms, it hands the listener no animator object. */
    public c a(b listener) {
        real.setListener(listener == null ? null : new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(null);
            }
        });
        return this;
    }
}
