package com.sina.wabei.widget.listview;

/** Which pull a {@link PullToRefreshBase} answers: none, or a pull (or scroll) past the end of its view. */
public enum Mode {
    DISABLED, PULL_FROM_END
}
