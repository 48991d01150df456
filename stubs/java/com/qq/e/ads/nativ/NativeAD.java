/*
 * Plain stand-in for Tencent GDT's native ad loader: the SDK can't be had, so every load answers
 * "no ad" through the listener's onNoAD.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.List;

public class NativeAD {
    /** GDT's error code for "no ad to show". */
    private static final int NO_AD = 501;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        listener.onNoAD(NO_AD);
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ref);
    }
}
