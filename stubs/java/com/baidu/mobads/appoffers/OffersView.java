/*
 * Stand-in for the Baidu offer-wall SDK's view (the SDK can't be had): an empty view, no offers.
 */
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.view.View;

public class OffersView extends View {
    public OffersView(Context context, boolean fullScreen, String appId) {
        super(context);
    }
}
