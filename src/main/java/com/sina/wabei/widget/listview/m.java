package com.sina.wabei.widget.listview;

import android.view.View;

/** Told when a {@link g} is pulled: down from its start, or up past its end (load more). */
public interface m<T extends View> {
    void onPullDownToRefresh(g<T> refreshView);

    void onPullUpToRefresh(g<T> refreshView);
}
