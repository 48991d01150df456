package com.sina.wabei.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a scrolling view and tells its listener when the view is pulled past its end, once, until
 * {@link #a()} reports the refresh complete.
 */
public abstract class g<T extends View> extends FrameLayout {
    private final T view;
    private l mode = l.DISABLED;
    private m<T> listener;
    private boolean refreshing;

    protected g(Context context, AttributeSet attrs, T view) {
        super(context, attrs);
        this.view = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return view;
    }

    public void setMode(l mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(m<T> listener) {
        this.listener = listener;
    }

    /** Refresh complete: the next pull is passed on again. */
    public void a() {
        refreshing = false;
    }

    /** The view was pulled or scrolled to its end. */
    protected void b() {
        if (mode == l.PULL_FROM_END && listener != null && !refreshing) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }
}
