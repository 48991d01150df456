/*
 * Mirrors a ViewPager in a horizontal RecyclerView of tabs. setUpWithAdapter hooks one inner
 * listener onto the pager that the ChannelTabAdapter returns. On each page selection the tabs are
 * rebound and scrolled to the new position before the outside listener hears of it; scroll and
 * state events are only passed on.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.sina.wabei.list.ChannelTabAdapter;

/** A horizontal strip of channel tabs that follows its ViewPager: the selected tab is marked and scrolled into view. */
public class RecyclerTabLayout extends RecyclerView {
    private ViewPager.OnPageChangeListener listener;
    /**
     * A single instance, so the remove-then-add in setUpWithAdapter leaves at most one copy on
     * that pager even when it is called again.
     */
    private final ViewPager.OnPageChangeListener follower = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Rebinds every tab, so the adapter's binding can mark the newly selected one.
            getAdapter().notifyDataSetChanged();
            smoothScrollToPosition(position);
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    public void setUpWithAdapter(ChannelTabAdapter adapter) {
        setAdapter(adapter);
        adapter.getViewPager().removeOnPageChangeListener(follower);
        adapter.getViewPager().addOnPageChangeListener(follower);
    }

    /** Hears the pager's page changes after the tabs followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }
}
