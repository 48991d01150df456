package com.sina.wabei.model;

/** One income record: what it was for (for invite income, the friend) and the amount. */
public class IncomeInfo {
    public String addtime;
    public String title;
    public String money;
}
