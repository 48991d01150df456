// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The app's handle on WeChat. */
public interface IWXAPI {
    boolean sendReq(BaseReq req);

    /** Hands the answer an intent carries to the handler; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean openWXApp();
}
