package com.sina.wabei.util;

import com.sina.wabei.App;

/** Sizes of ad images in pixels: a share of the screen width, in a 2:1 shape. */
public class AdSize {
    /** Width: the given share of the screen width. */
    public static int width(float share) {
        return (int) (App.screenWidth * share);
    }

    /** Height of an image of width {@link #width(float)}. */
    public static int height(float share) {
        return width(share) / 2;
    }
}
