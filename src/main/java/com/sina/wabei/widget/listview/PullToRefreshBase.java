package com.sina.wabei.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a scrolling view and tells its listener when the view is pulled past its end, once, until
 * {@link #onRefreshComplete()} reports the refresh complete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    private final T view;
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T view) {
        super(context, attrs);
        this.view = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return view;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Refresh complete: the next pull is passed on again. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    /** The view was pulled or scrolled to its end. */
    protected void onReachEnd() {
        if (mode == Mode.PULL_FROM_END && listener != null && !refreshing) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }
}
