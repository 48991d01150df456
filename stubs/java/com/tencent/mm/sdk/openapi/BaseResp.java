// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat's answer to a request: 0 ok, -2 cancelled, -4 denied. */
public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    /** The answer a bundle holds, or null. */
    static BaseResp fromBundle(Bundle bundle) {
        BaseResp resp;
        switch (bundle.getInt("_wxapi_command_type")) {
            case 1:
                resp = new SendAuth.Resp();
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return null;
        }
        resp.errCode = bundle.getInt("_wxapi_baseresp_errcode");
        resp.transaction = bundle.getString("_wxapi_baseresp_transaction");
        return resp;
    }
}
