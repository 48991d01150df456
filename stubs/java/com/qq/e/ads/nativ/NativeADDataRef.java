/* Plain stand-in for one Tencent GDT native ad. */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    void onClicked(View view);
}
