package com.sina.wabei.util;

import com.sina.wabei.rxhttp.NetUtils;
import com.sina.wabei.rxhttp.RxHttp;

import java.io.File;

/**
 * Share helpers: fetching a share thumb ahead (WeChat wants it as a local image), and reporting a
 * share to the server.
 */
public class a_2 {

    /** Downloads the thumb into its cache file unless it is there; "" or no http URL does nothing. */
    public static void a(String thumbUrl) {
        if (!bi.a(thumbUrl) && thumbUrl.startsWith("http")) {
            File file = NetUtils.getShareImage(thumbUrl);
            if (!file.exists()) {
                RxHttp.down(file, thumbUrl, null);
            }
        }
    }

    /** Reports the share of article id on a platform, then runs done, whatever the server said. */
    public static void a(String id, int platform, int from, Runnable done) {
        RxHttp.call("share_report", r -> done.run(), (flag, e) -> {
            ap.d("share report failed: " + e.message);
            done.run();
        }, id, platform, from);
    }
}
