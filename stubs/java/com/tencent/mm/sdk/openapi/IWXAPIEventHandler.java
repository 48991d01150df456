// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

/** Receives WeChat's requests and answers. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
