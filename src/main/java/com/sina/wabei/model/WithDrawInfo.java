package com.sina.wabei.model;

/** One withdrawal of the user, as the server lists it. */
public class WithDrawInfo {
    public String addtime;
    /** How it is paid out: Alipay or phone credit. */
    public String type;
    public String money;
    public String status;
}
