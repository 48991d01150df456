package com.sina.wabei.action;

import com.sina.wabei.App;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RxHttp;

/**
 * Reports what the user did (2 = logged in with WeChat) to the server, which answers the updated
 * user; that user is stored as the logged-in one.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(int type) {
        RxHttp.call("user_action", r -> {
            Preference.setString(15, r.itemValue);
            App.h();
        }, null, type);
    }
}
