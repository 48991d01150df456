/*
 * Plain stand-in for Baidu's request parameters builder (RequestParameters.Builder): the settings
 * are not kept, as the stand-in loader asks no one.
 */
package com.baidu.mobad.feeds;

import java.util.EnumSet;

public class g {
    /** keywords */
    public g a(String keywords) {
        return this;
    }

    /** width */
    public g a(int width) {
        return this;
    }

    /** height */
    public g b(int height) {
        return this;
    }

    /** count */
    public g d(int count) {
        return this;
    }

    /** download app confirm policy */
    public g c(int policy) {
        return this;
    }

    /** wanted assets */
    public g a(EnumSet<h> assets) {
        return this;
    }

    /** confirm download */
    public g a(boolean confirm) {
        return this;
    }

    /** build */
    public g a() {
        return this;
    }
}
