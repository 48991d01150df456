package com.sina.wabei.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of rows whose columns line up with a header: the row layout holds one TextView per
 * column, in order.
 */
public abstract class ColumnAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<T> items = new ArrayList<>();
    private final int layout;

    protected ColumnAdapter(Context context, ArrayList<T> items, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** The texts of an item's columns. */
    protected abstract String[] columns(T item);

    /** Appends a page of items. */
    public void addItems(ArrayList<T> more) {
        if (more != null) {
            items.addAll(more);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row = (ViewGroup) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        String[] columns = columns(getItem(position));
        for (int i = 0; i < columns.length; i++) {
            ((TextView) row.getChildAt(i)).setText(columns[i]);
        }
        return row;
    }
}
