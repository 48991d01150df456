package com.sina.wabei.preference.a;

/**
 * What the analytics know of one page.
 */
public class a_2 {
    /** The page name reported to analytics. */
    public String b;
    /** True when the page is a fragment, which reports itself; activities report when false. */
    public boolean c;

    public a_2(String b, boolean c) {
        this.b = b;
        this.c = c;
    }
}
