package com.sina.wabei.rxhttp;

import com.sina.wabei.util.ToastUtil;

/** Toasts the message added for the failure's code, else the default message. */
public class ErrorCode$Builder {
    private final HttpException e;
    private int msgRes;

    public ErrorCode$Builder(int defaultMsgRes, HttpException e) {
        this.msgRes = defaultMsgRes;
        this.e = e;
    }

    public ErrorCode$Builder addInfo(int msgRes, int code) {
        if (e.code == code) {
            this.msgRes = msgRes;
        }
        return this;
    }

    public void check() {
        ToastUtil.show(msgRes);
    }
}
