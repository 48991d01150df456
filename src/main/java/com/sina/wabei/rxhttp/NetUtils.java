package com.sina.wabei.rxhttp;

import com.sina.wabei.App;
import com.sina.wabei.preference.preference.Preference;

import java.io.File;

/**
 * The links the app shares, built on the share base URL (key 14, stored at login); invites on the
 * invite share URL (key 65) when one is set.
 */
public class NetUtils {
    private static final String DEFAULT = "http://www.share.example/";

    /** The article's page; the platform, origin and sharer let the server count the reads it brings. */
    public static String getShareArticleUrl(int platform, String id, int from) {
        return base(Preference.getString(14, DEFAULT)) + "article?id=" + id + "&platform=" + platform + "&from=" + from + "&uid=" + userId();
    }

    /** The page that invites friends on behalf of userid. */
    public static String getInviteFriendUrl(int platform, String userid) {
        return base(Preference.getString(65, Preference.getString(14, DEFAULT))) + "invite?uid=" + userid + "&platform=" + platform;
    }

    /** The cache file for a share image of this URL. */
    public static File getShareImage(String url) {
        return new File(App.getContext().getCacheDir(), "share/" + Integer.toHexString(url.hashCode()) + ".jpg");
    }

    private static String base(String base) {
        return base.endsWith("/") ? base : base + "/";
    }

    private static String userId() {
        return App.getUser() == null ? "" : App.getUser().userid;
    }
}
