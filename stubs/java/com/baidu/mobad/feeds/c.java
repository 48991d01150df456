/* Plain stand-in for Baidu's native feed error code (NativeErrorCode). */
package com.baidu.mobad.feeds;

public enum c {
    LOAD_AD_FAILED
}
