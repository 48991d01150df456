package com.sina.wabei.model;

/**
 * A platform of a task: 1 WeChat moments, 2 WeChat friend, 4 Qzone, 5 QQ; status 1 = shared.
 */
public class SharePlatform {
    private int id;
    private int status;
    private String money;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }
}
