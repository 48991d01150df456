/*
 * Plain stand-in for Tencent GDT's native ad loader: the SDK can't be had, so every load answers
 * "no ad" through the listener's onNoAD; only setAD, which a test calls itself, makes loads answer
 * with that ad.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class NativeAD {
    /** GDT's error code for "no ad to show". */
    private static final int NO_AD = 501;
    private static NativeADDataRef ad;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    /** Makes later loads answer with this ad; null goes back to "no ad". */
    public static void setAD(NativeADDataRef testAd) {
        ad = testAd;
    }

    public void loadAD(int count) {
        if (ad == null) {
            listener.onNoAD(NO_AD);
        } else {
            listener.onADLoaded(Collections.singletonList(ad));
        }
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ref);
    }
}
