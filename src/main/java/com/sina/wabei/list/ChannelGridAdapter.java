/*
 * Shows channel names in a grid from a private copy of the list. Moving channels in and out
 * through remove and add changes only this adapter until getItems is read back. Subclasses use the
 * list and the context directly.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.model.ChannelItem;

import java.util.ArrayList;

/** Grid of the channels that can be added; it keeps its own copy of the list. */
public class ChannelGridAdapter extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<ChannelItem> items;

    public ChannelGridAdapter(Context context, ArrayList<ChannelItem> items) {
        this.context = context;
        // A null list gives an empty grid; because the list is copied, later changes to the
        // caller's list are not seen here.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The channel id serves as the row id instead of the position.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false));
        view.setText(items.get(position).name);
        return view;
    }

    /** Removes and returns the item at position. */
    public ChannelItem remove(int position) {
        // ArrayList.remove throws IndexOutOfBoundsException for a position outside the list.
        ChannelItem item = items.remove(position);
        notifyDataSetChanged();
        return item;
    }

    /** Adds the item at the end. */
    public void add(ChannelItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public ArrayList<ChannelItem> getItems() {
        return items;
    }
}
