/* Plain stand-in for Baidu's native ad asset kinds. */
package com.baidu.mobad.feeds;

public enum h {
    TITLE, DESC, ICON_IMAGE, MAIN_IMAGE
}
