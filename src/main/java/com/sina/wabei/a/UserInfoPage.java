package com.sina.wabei.a;

/** A page showing the user's data, which its host can ask to load it again. */
public interface UserInfoPage {
    void refreshUserInfo();
}
