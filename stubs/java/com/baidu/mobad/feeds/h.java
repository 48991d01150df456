package com.baidu.mobad.feeds;

/** Plain stand-in for Baidu's native ad asset kinds. */
public enum h {
    TITLE, DESC, ICON_IMAGE, MAIN_IMAGE
}
