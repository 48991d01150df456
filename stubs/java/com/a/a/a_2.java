/*
 * Stand-in for the shrunk name of NineOldAndroids' Animator: wraps a real
 * com.nineoldandroids.animation.Animator.
 */
package com.a.a;

import com.nineoldandroids.animation.Animator;

public abstract class a_2 {
    final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }

    /** Passes the real animator's events to the listener, with this wrapper as the animation. */
    void addListener(b listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(a_2.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(a_2.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(a_2.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(a_2.this);
            }
        });
    }
}
