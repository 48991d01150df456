package com.sina.wabei.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.model.ShareRecord;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.rxhttp.RxHttp;

import java.util.Calendar;

import rx.functions.Action1;

/**
 * Share gates counted on the saved ShareRecords, the clipboard and click statistics.
 */
public class ShareUtil {

    public static void checkShare(int dayLimit, int platform, Action1<UserInfo> share) {
        checkShare(dayLimit, 0, 0, null, platform, share);
    }

    /**
     * Hands the logged-in user to share unless a limit (0 = none) is reached: shares on the
     * platform today, shares of article id on it, minutes since the last share on it.
     */
    public static void checkShare(int dayLimit, int articleLimit, int minutes, String id, int platform, Action1<UserInfo> share) {
        UserInfo user = App.getUser();
        if (user == null) {
            ToastUtil.show(R.string.share_need_login);
            return;
        }
        String u = user.userid, p = String.valueOf(platform);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        if (dayLimit > 0 && ShareRecord.query("COUNT(*)", "user=? AND platform=? AND time>=?", u, p, String.valueOf(day.getTimeInMillis())) >= dayLimit
                || articleLimit > 0 && id != null && ShareRecord.query("COUNT(*)", "user=? AND platform=? AND article=?", u, p, id) >= articleLimit) {
            ToastUtil.show(R.string.share_limit);
        } else if (minutes > 0 && System.currentTimeMillis() - ShareRecord.query("MAX(time)", "user=? AND platform=?", u, p) < minutes * 60000L) {
            ToastUtil.show(R.string.share_too_often);
        } else {
            share.call(user);
        }
    }

    /** Reports a click (source 2/3 news list, 4 web page; type of item; its id) to the server. */
    public static void reportClick(int source, String event, int type, Object id) {
        RxHttp.call("click_report", r -> Logger.d("click reported " + event), null, source, event, type, id);
    }

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtil.showSuccess(App.a(R.string.copy_suc));
    }

    /** Forgets the shares counted by the gates, e.g. after the share settings changed. */
    public static void clearShares() {
        ShareRecord.clear();
    }
}
