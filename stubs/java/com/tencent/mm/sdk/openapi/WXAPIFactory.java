// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served. It plays the
// WeChat app: a request is answered at once the way WeChat answers, by starting the app's
// .wxapi.WXEntryActivity with the response (errCode 0, the request's transaction).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                BaseResp resp = req.getType() == 2 ? new SendMessageToWX.Resp() : new SendAuth.Resp();
                resp.transaction = req.transaction;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                start(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtras(bundle));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = intent == null || intent.getExtras() == null ? null : BaseResp.fromBundle(intent.getExtras());
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean openWXApp() {
                start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                return true;
            }

            private void start(Intent intent) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }
}
