/*
 * Renders one TextView tab per channel and ties the tabs to a ViewPager. A click moves the pager
 * to the tab's adapter position, and binding colours a tab red when its position equals the
 * pager's current item. The list is a private copy that move, add and truncate change in place
 * without notifying, so callers must call notifyChanged afterwards to keep tabs and pages in step.
 */
package com.sina.wabei.list;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.model.ChannelItem;
import com.sina.wabei.util.DensityUtil;

import java.util.ArrayList;

/**
 * The channel tabs of a RecyclerTabLayout: a tap selects the tab's page, the selected page's tab
 * is red. It keeps its own copy of the list.
 */
public class ChannelTabAdapter extends RecyclerView.Adapter<ChannelTabAdapter.Holder> {
    private final ViewPager pager;
    private final ArrayList<ChannelItem> items;

    public ChannelTabAdapter(ViewPager pager, ArrayList<ChannelItem> items) {
        this.pager = pager;
        // There is no null check, so a null items throws NullPointerException here.
        this.items = new ArrayList<>(items);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = DensityUtil.dip2px(parent.getContext(), 12);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        Holder holder = new Holder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time because a recycled holder may be bound to another
            // row; NO_POSITION means the holder has no current row, so the click is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                pager.setCurrentItem(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(items.get(position).name);
        // The colour is chosen only at bind time, so a page change recolours the tabs only after a
        // rebind such as notifyChanged.
        view.setTextColor(App.getColor(position == pager.getCurrentItem() ? R.color.app_main_red : R.color.text_color));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The item at position, or null. */
    public ChannelItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The live list of items. */
    public ArrayList<ChannelItem> getItems() {
        return items;
    }

    /** Moves the item at from to to. */
    public void move(int from, int to) {
        items.add(to, items.remove(from));
    }

    public void add(int position, ChannelItem item) {
        items.add(position, item);
    }

    /** Drops the items from index size on. */
    public void truncate(int size) {
        // Clearing the subList view removes the tail in one step; a size equal to the count
        // removes nothing, and a size above it throws IndexOutOfBoundsException.
        items.subList(size, items.size()).clear();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
