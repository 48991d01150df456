package com.sina.wabei.share.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.rxhttp.NetUtils;
import com.sina.wabei.util.StringUtil;
import com.sina.wabei.wxapi.WXAction;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shares to WeChat: type 1 a link to moments, 2 a link to a friend, 6 the thumb image to moments.
 * WeChat answers through wxapi.WXEntryActivity, which runs the done action of the request.
 */
public class WeixinImpl extends AuthImpl {
    private static int transactions;

    public void share(Activity activity, int type, ShareInfo info, Runnable done) {
        WXMediaMessage message = new WXMediaMessage();
        if (type == 6) {
            message.imagePath = info.thumb;
        } else {
            message.webpageUrl = info.url;
        }
        message.title = info.title;
        message.description = info.description;
        message.thumbData = thumb(info.thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis() + "_" + ++transactions;
        req.message = message;
        req.scene = type == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (done != null) {
            WXAction.getInstance().addAction(req.transaction, done);
        }
        api(activity).sendReq(req);
    }

    public void openApp(Activity activity) {
        api(activity).openWXApp();
    }

    private IWXAPI api(Activity activity) {
        return WXAPIFactory.createWXAPI(activity, appId, true);
    }

    /** The thumb as small JPEG bytes, from a cached file or the prefetched copy of its URL; null if none. */
    private static byte[] thumb(String thumb) {
        if (StringUtil.isEmpty(thumb)) {
            return null;
        }
        File file = new File(thumb).exists() ? new File(thumb) : NetUtils.getShareImage(thumb);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
