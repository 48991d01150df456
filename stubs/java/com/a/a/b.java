/*
 * Stand-in for the shrunk name of NineOldAndroids' Animator.AnimatorListener.
 */
package com.a.a;

public interface b {
    void onAnimationStart(a_2 animation);

    void onAnimationEnd(a_2 animation);

    void onAnimationCancel(a_2 animation);

    void onAnimationRepeat(a_2 animation);
}
