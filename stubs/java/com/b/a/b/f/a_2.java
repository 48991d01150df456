// Stand-in for the shrunk name of Universal Image Loader's ImageLoadingListener; hands the
// failure on with the shrunk FailReason (com.b.a.b.a.b).
package com.b.a.b.f;

import android.view.View;

import com.b.a.b.a.b;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class a_2 implements ImageLoadingListener {

    public abstract void onLoadingFailed(String uri, View view, b failReason);

    @Override
    public final void onLoadingFailed(String uri, View view, FailReason failReason) {
        onLoadingFailed(uri, view, new b(failReason));
    }
}
