// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

/** Login with WeChat (type 1). */
public class SendAuth {
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 1;
        }
    }
}
