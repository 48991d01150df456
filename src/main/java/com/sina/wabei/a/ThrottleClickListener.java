package com.sina.wabei.a;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a tap coming within half a second of the last one it passed on.
 */
public class ThrottleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private final View.OnClickListener listener;
    private long last = -INTERVAL;

    public ThrottleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - last >= INTERVAL) {
            last = now;
            listener.onClick(v);
        }
    }
}
