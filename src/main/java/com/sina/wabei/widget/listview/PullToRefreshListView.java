/*
 * Wraps a ListView made here and adds a hidden load-more footer with a spinner and text. Two paths
 * call the base's onReachEnd. One is a touch released at least 48 dp above where it went down
 * while the end is in view; the other is a scroll that settles at the end while the footer is
 * shown. The touch listener returns false, so the ListView still scrolls as usual.
 */
package com.sina.wabei.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.wabei.R;

/**
 * A ListView that loads more when it is pulled up at its end, or scrolled to its end while the
 * load-more footer shows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final LinearLayout footer;
    /**
     * 48 dp in pixels; a quarter of it (12 dp) also sets the footer padding.
     */
    private final float pullDistance;
    private float downY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        pullDistance = 48 * getResources().getDisplayMetrics().density;
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (pullDistance / 4);
        footer.setPadding(0, padding, 0, padding);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.list_loading_more);
        text.setPadding(padding, 0, 0, 0);
        footer.addView(text);
        footer.setVisibility(GONE);
        FrameLayout holder = new FrameLayout(context);
        // The footer sits in a holder row that stays in the list, so hiding it only empties that
        // row. isSelectable false keeps the row from being clicked.
        holder.addView(footer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ListView list = getRefreshableView();
        list.addFooterView(holder, null, false);
        list.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = e.getY();
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP && downY - e.getY() > pullDistance && atEnd()) {
                onReachEnd();
            }
            return false;
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && footer.getVisibility() == VISIBLE && atEnd()) {
                    onReachEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    private boolean atEnd() {
        ListView list = getRefreshableView();
        // getCount includes the footer row, so the list is at its end once the footer's position
        // is visible.
        return list.getLastVisiblePosition() >= list.getCount() - 1;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Shows or hides the load-more footer at the end of the list. */
    public void setFooterShown(boolean shown) {
        footer.setVisibility(shown ? VISIBLE : GONE);
    }
}
