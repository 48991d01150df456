package com.sina.wabei.widget.listview;

import android.view.View;

/** Told when a {@link PullToRefreshBase} is pulled: down from its start, or up past its end (load more). */
public interface OnRefreshListener2<T extends View> {
    void onPullDownToRefresh(PullToRefreshBase<T> refreshView);

    void onPullUpToRefresh(PullToRefreshBase<T> refreshView);
}
