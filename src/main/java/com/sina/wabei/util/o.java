package com.sina.wabei.util;

import com.sina.wabei.App;

/** Sizes of ad images in pixels: a share of the screen width, in a 2:1 shape. */
public class o {
    /** Width: the given share of the screen width. */
    public static int a(float share) {
        return (int) (App.a * share);
    }

    /** Height of an image of width {@link #a(float)}. */
    public static int b(float share) {
        return a(share) / 2;
    }
}
