package com.qq.e.ads.nativ;

import android.view.View;

/** Plain stand-in for one Tencent GDT native ad. */
public interface NativeADDataRef {
    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    void onClicked(View view);
}
