package com.baidu.mobad.feeds;

/** Plain stand-in for Baidu's native feed error code (NativeErrorCode). */
public enum c {
    LOAD_AD_FAILED
}
