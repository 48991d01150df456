/*
 * Stand-in for the ldzs recycler library's item animator (not served by any repository):
 * recyclerview-v7's DefaultItemAnimator with a(long) and b(long) setting the add and remove durations.
 */
package com.ldzs.recyclerlibrary.anim;

import android.support.v7.widget.DefaultItemAnimator;

public class k extends DefaultItemAnimator {
    public void a(long duration) {
        setAddDuration(duration);
    }

    public void b(long duration) {
        setRemoveDuration(duration);
    }
}
