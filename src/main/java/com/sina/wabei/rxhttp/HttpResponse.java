package com.sina.wabei.rxhttp;

/** A successful answer: itemValue is the JSON text of its "items" (a string item as it is). */
public class HttpResponse {
    public String itemValue;
}
