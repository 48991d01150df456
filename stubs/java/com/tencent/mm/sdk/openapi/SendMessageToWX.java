// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

/** Sending a message to a chat (scene 0) or to moments (scene 1): type 2. */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0, WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
