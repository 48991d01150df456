/*
 * Shows messages in a RecyclerView. The adapter holds the list it was given, grows it page by page
 * through addItems, and notifies only the inserted range. onCreateViewHolder inflates item_message
 * into a Holder, and onBindViewHolder fills its two cached TextViews from the message at that
 * position.
 */
package com.sina.wabei.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.model.AppMessage;

import java.util.ArrayList;

/**
 * Rows of messages: title and time.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<AppMessage> items;

    public MessageAdapter(Activity activity, ArrayList<AppMessage> items) {
        this.activity = activity;
        // A non-null list is kept as given, so the caller and the adapter share it; a null one
        // becomes an empty list, which makes getItemCount 0.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Appends a page. */
    public void addItems(ArrayList<AppMessage> more) {
        // Null or empty pages are skipped, so no zero-length range is ever notified.
        if (more != null && !more.isEmpty()) {
            // start is the old size: with 3 items and a page of 2, rows 3 and 4 are reported as
            // inserted and the existing rows are not rebound.
            int start = items.size();
            items.addAll(more);
            notifyItemRangeInserted(start, more.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AppMessage item = items.get(position);
        // Html.fromHtml turns the title's markup into styled text; a null title shows as an empty
        // row title instead.
        holder.title.setText(item.title == null ? "" : Html.fromHtml(item.title));
        holder.time.setText(item.time);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;

        Holder(View view) {
            super(view);
            // The views are looked up once per inflated row and reused on every later bind.
            title = (TextView) view.findViewById(R.id.tv_title);
            time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
