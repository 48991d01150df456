/*
 * Handles the callbacks that the WeChat SDK delivers through this activity's intents and passes
 * the results on to the app. onCreate and onNewIntent both hand the current intent to the IWXAPI,
 * which calls back onResp. onResp gets the shared WeixinImpl from AuthorizeManager and routes by
 * response type. Login results go to its AuthListener, successful shares run a WXAction keyed by
 * the transaction, and type 4 reports failure. Every handled type finishes the activity.
 */
package com.sina.wabei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.wabei.action.UserAction;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.share.listener.AuthListener;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * 微信朋友圈API支持的版本
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see this delivery rather than the
        // one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final WeixinImpl weixin = (WeixinImpl) AuthorizeManager.get().getInstance(this,
                WeixinImpl.class, Preference.getString(49, "YOUR_WEIXIN_APP_ID"));
        // The listener may be absent, so each callback below is null-checked, while finish() and
        // reporting still run.
        final AuthListener authListener = weixin.getAuthListener();
        switch (resp.getType()) {
            case 1:/* 微信登录 */
                switch (resp.errCode) {
                    // Denial, cancel and any other error report failure the same way.
                    case -4:  /* 拒绝授权 */
                    case -2: /* 用户取消 */
                    default:
                        if (authListener != null) {
                            authListener.onFail(true, null);
                        }
                        finish();
                        break;
                    case 0:  /* 成功 */
                        // The cast relies on a success of this type carrying a SendAuth.Resp. The
                        // UserAction report runs even when no listener is set.
                        final SendAuth.Resp wxResp = (SendAuth.Resp) resp;
                        if (authListener != null) {
                            authListener.onComplete(wxResp);
                        }
                        UserAction.get().report(2);
                        finish();
                        break;
                }
                break;
            case 2:  /* 分享（好友和朋友圈） */
                // Failed shares or ones without a transaction id only close the activity.
                if (resp.errCode == 0 && !TextUtils.isEmpty(resp.transaction)) {
                    WXAction.getInstance().runAction(resp.transaction);
                }
                finish();
                break;
            case 4:
                // Type 4 is reported to the listener exactly like a failed login.
                if (authListener != null) {
                    authListener.onFail(true, null);
                }
                finish();
                break;
        }

    }

}
