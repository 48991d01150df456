/* Plain stand-in for one Baidu native feed ad (NativeResponse). */
package com.baidu.mobad.feeds;

import android.view.View;

public interface d {
    /** handleClick */
    void b(View view);
}
