package com.sina.wabei.util;

import com.sina.wabei.rxhttp.HttpAction;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.listview.PullToRefreshListView;

/**
 * Failure of a page of a list (type 0: the first page, 1: a later one): no data shows the empty
 * text or hides the footer; any other failure offers a retry, which loads the same page again.
 */
public class ListHttpAction implements HttpAction {
    private final PullToRefreshListView list;
    private final FrameView frame;
    private final int type;
    private final Runnable retry;

    public ListHttpAction(PullToRefreshListView list, FrameView frame, int type, Runnable retry) {
        this.list = list;
        this.frame = frame;
        this.type = type;
        this.retry = retry;
    }

    @Override
    public void call(boolean flag, HttpException e) {
        list.onRefreshComplete();
        if (type != 0) {
            list.setFooterShown(false);
        }
        if (e.code != 200001) {
            frame.setRepeatRunnable(retry);
        } else if (type == 0) {
            frame.setEmptyShown(true);
        }
    }
}
