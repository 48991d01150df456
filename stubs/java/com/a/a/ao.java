/*
 * Stand-in for the shrunk name of NineOldAndroids' ValueAnimator: hands each call on to a real one.
 */
package com.a.a;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ValueAnimator;

public class ao extends a_2 {
    /** AnimatorUpdateListener */
    public interface Listener {
        void onAnimationUpdate(ao animation);
    }

    private final ValueAnimator real;

    private ao(ValueAnimator real) {
        super(real);
        this.real = real;
    }

    /** ofFloat */
    public static ao b(float... values) {
        return new ao(ValueAnimator.ofFloat(values));
    }

    /** setDuration */
    public ao c(long duration) {
        real.setDuration(duration);
        return this;
    }

    /** setInterpolator */
    public void a(Interpolator interpolator) {
        real.setInterpolator(interpolator);
    }

    /** addUpdateListener */
    public void a(Listener listener) {
        real.addUpdateListener(animation -> listener.onAnimationUpdate(this));
    }

    /** getAnimatedValue */
    public Object l() {
        return real.getAnimatedValue();
    }

    /** start */
    public void a() {
        real.start();
    }
}
