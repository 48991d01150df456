/*
 * Stand-in for the shrunk name of NineOldAndroids' AnimatorListenerAdapter: a listener that ignores
 * every event it does not override.
 */
package com.a.a;

public abstract class c implements b {
    @Override
    public void onAnimationStart(a_2 animation) {
    }

    @Override
    public void onAnimationEnd(a_2 animation) {
    }

    @Override
    public void onAnimationCancel(a_2 animation) {
    }

    @Override
    public void onAnimationRepeat(a_2 animation) {
    }
}
