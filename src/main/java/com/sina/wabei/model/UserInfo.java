package com.sina.wabei.model;

/**
 * The logged-in user, as the server sends it.
 */
public class UserInfo {
    public String userid;
    /** Sent back with every request to prove the session. */
    public String token;
    public float money;
    public String total_money;
    public String invite_money;
    public int notice_point;
    public int notifi_point;
}
