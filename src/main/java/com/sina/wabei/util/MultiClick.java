package com.sina.wabei.util;

import android.os.SystemClock;

/**
 * Counts taps: the given number of taps within the time window runs toDo, then counting starts
 * over.
 */
public abstract class MultiClick {
    private final long[] taps;
    private final long window;
    private int count;

    public MultiClick(int clicks, long windowMs) {
        taps = new long[clicks];
        window = windowMs;
    }

    public void nClick() {
        System.arraycopy(taps, 1, taps, 0, taps.length - 1);
        taps[taps.length - 1] = SystemClock.uptimeMillis();
        count = Math.min(count + 1, taps.length);
        if (count == taps.length && taps[taps.length - 1] - taps[0] <= window) {
            count = 0;
            toDo();
        }
    }

    protected abstract void toDo(Object... objects);
}
