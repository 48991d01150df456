/*
 * Stand-in for the ldzs recycler library's item animator (not served by any repository):
 * recyclerview-v7's DefaultItemAnimator.
 */
package com.ldzs.recyclerlibrary.anim;

import android.support.v7.widget.DefaultItemAnimator;

public class k extends DefaultItemAnimator {
}
