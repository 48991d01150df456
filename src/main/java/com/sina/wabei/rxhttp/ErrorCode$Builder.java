package com.sina.wabei.rxhttp;

import android.widget.Toast;

import com.sina.wabei.App;
import com.sina.wabei.util.be;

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
        int res = msgRes;
        be.a(() -> Toast.makeText(App.a(), res, Toast.LENGTH_SHORT).show());
    }
}
