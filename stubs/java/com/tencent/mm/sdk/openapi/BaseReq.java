// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

/** A request to WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
