package com.baidu.mobad.feeds;

import android.view.View;

/** Plain stand-in for one Baidu native feed ad (NativeResponse). */
public interface d {
    /** handleClick */
    void b(View view);
}
