package com.sina.wabei.preference.a;

/**
 * What the analytics know of one page.
 */
public class PageInfo {
    /** The page name reported to analytics. */
    public String name;
    /** True when the page is a fragment, which reports itself; activities report when false. */
    public boolean isFragment;

    public PageInfo(String b, boolean c) {
        this.name = b;
        this.isFragment = c;
    }
}
