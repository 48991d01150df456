package com.sina.wabei.rxhttp;

/** A failed request: the server's error code and message, or -1 when the server could not be reached or read. */
public class HttpException extends Exception {
    public int code;
    public String message;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
