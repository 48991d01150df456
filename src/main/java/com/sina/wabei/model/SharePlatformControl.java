package com.sina.wabei.model;

/**
 * Which share platforms are offered (1 on, 0 off): WeChat moments, WeChat, Qzone, QQ.
 */
public class SharePlatformControl {
    public int wx_pyq;
    public int wx;
    public int qq_zone;
    public int qq;
}
