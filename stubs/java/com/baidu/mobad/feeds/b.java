/* Plain stand-in for Baidu's native feed listener (BaiduNativeNetworkListener). */
package com.baidu.mobad.feeds;

import java.util.List;

public interface b {
    void onNativeLoad(List<d> list);

    void onNativeFail(c error);
}
