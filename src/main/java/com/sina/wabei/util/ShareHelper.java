package com.sina.wabei.util;

import com.sina.wabei.rxhttp.NetUtils;
import com.sina.wabei.rxhttp.RxHttp;

import java.io.File;

/**
 * Share helpers: fetching a share thumb ahead (WeChat wants it as a local image), and reporting a
 * share to the server.
 */
public class ShareHelper {

    /** Downloads the thumb into its cache file unless it is there; "" or no http URL does nothing. */
    public static void loadThumb(String thumbUrl) {
        if (!StringUtil.isEmpty(thumbUrl) && thumbUrl.startsWith("http")) {
            File file = NetUtils.getShareImage(thumbUrl);
            if (!file.exists()) {
                RxHttp.down(file, thumbUrl, null);
            }
        }
    }

    /** Reports the share of article id on a platform, then runs done, whatever the server said. */
    public static void reportShare(String id, int platform, int from, Runnable done) {
        RxHttp.call("share_report", r -> done.run(), (flag, e) -> {
            Logger.e("share report failed: " + e.message);
            done.run();
        }, id, platform, from);
    }
}
