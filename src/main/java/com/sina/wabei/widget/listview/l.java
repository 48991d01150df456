package com.sina.wabei.widget.listview;

/** Which pull a {@link g} answers: none, or a pull (or scroll) past the end of its view. */
public enum l {
    DISABLED, PULL_FROM_END
}
