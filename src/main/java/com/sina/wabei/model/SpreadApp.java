package com.sina.wabei.model;

/** An app a web page advertises for download (JSON from the page). */
public class SpreadApp {
    public String id;
    public String title;
    public String url;
    /** Where the download was started: 4 = a web page. */
    public int from;
}
