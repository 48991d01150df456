/*
 * Stand-in for the shrunk name of NineOldAndroids' ObjectAnimator: hands each call on to a real one.
 */
package com.a.a;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ObjectAnimator;

public class t extends a_2 {
    private final ObjectAnimator real;

    private t(ObjectAnimator real) {
        super(real);
        this.real = real;
    }

    /** ofFloat */
    public static t a(Object target, String property, float... values) {
        return new t(ObjectAnimator.ofFloat(target, property, values));
    }

    /** setDuration */
    public t b(long duration) {
        real.setDuration(duration);
        return this;
    }

    /** setInterpolator */
    public void a(Interpolator interpolator) {
        real.setInterpolator(interpolator);
    }

    /** setRepeatCount */
    public void a(int count) {
        real.setRepeatCount(count);
    }

    /** setRepeatMode */
    public void b(int mode) {
        real.setRepeatMode(mode);
    }

    /** addListener */
    public void a(c listener) {
        addListener(listener);
    }

    /** start */
    public void a() {
        real.start();
    }

    /** cancel */
    public void b() {
        real.cancel();
    }

    /** isRunning */
    public boolean c() {
        return real.isRunning();
    }

    /** removeAllListeners */
    public void f() {
        real.removeAllListeners();
    }
}
