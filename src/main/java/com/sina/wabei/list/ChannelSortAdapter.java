package com.sina.wabei.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sina.wabei.R;
import com.sina.wabei.model.ChannelItem;

import java.util.ArrayList;

/**
 * Grid of the channels shown as tabs, sorted by dragging (DragGridView); it keeps its own copy of
 * the list. In sort mode its items look editable.
 */
public class ChannelSortAdapter extends ChannelGridAdapter {
    private boolean sort;

    public ChannelSortAdapter(Context context, ArrayList<ChannelItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(sort ? R.color.channel_sort_bg : R.color.channel_bg);
        return view;
    }

    /** Sort mode on or off. */
    public void setSortMode(boolean sort) {
        this.sort = sort;
        notifyDataSetChanged();
    }

    /** Moves the item at from to to. */
    public void move(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
