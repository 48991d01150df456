package com.sina.wabei.rxhttp;

/** Failure callback of RxHttp: flag is true when the server answered with an error code, false for a network or parse failure. */
public interface HttpAction {
    void call(boolean flag, HttpException e);
}
