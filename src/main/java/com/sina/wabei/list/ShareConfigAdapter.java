/*
 * Backs a ListView with share configs through the BaseAdapter path of getCount, getItem and
 * getView. The configs list is held by reference, so the caller's later changes show after
 * notifyDataSetChanged.
 */
package com.sina.wabei.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.model.ShareConfig;

import java.util.ArrayList;

/**
 * The rows of ShareConfigListActivity: each config's key and url; a null list shows nothing.
 */
public class ShareConfigAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<ShareConfig> configs;

    public ShareConfigAdapter(Activity activity, ArrayList<ShareConfig> configs) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 and no rows are drawn.
        this.configs = configs == null ? new ArrayList<>() : configs;
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public ShareConfig getItem(int position) {
        return configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when the list passes none.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_share_config_set, parent, false);
        }
        // A null key or url still shows, as the text "null" after its label, because string
        // concatenation writes it that way.
        ShareConfig config = getItem(position);
        ((TextView) view.findViewById(R.id.tv_share_key)).setText("key:  " + config.share_key);
        ((TextView) view.findViewById(R.id.tv_share_url)).setText("url:  " + config.share_url);
        return view;
    }
}
