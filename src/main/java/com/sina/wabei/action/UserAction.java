package com.sina.wabei.action;

import com.sina.wabei.App;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RxHttp;

/**
 * Reports what the user did (2 = logged in with WeChat) to the server, which answers the updated
 * user; that user is stored as the logged-in one.
 */
public class UserAction {
    private static final UserAction INSTANCE = new UserAction();

    public static UserAction get() {
        return INSTANCE;
    }

    public void report(int type) {
        RxHttp.call("user_action", r -> {
            Preference.setString(15, r.itemValue);
            App.clearUser();
        }, null, type);
    }
}
