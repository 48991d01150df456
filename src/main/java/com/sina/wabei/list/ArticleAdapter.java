package com.sina.wabei.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.model.Article;

import java.util.ArrayList;

import rx.functions.Action2;

/** Rows of a news list: articles and ads (item_type 2 or 9); a tap hands the item to the click listener. */
public class ArticleAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Article> items;
    private final ListView listView;
    private Action2<View, Article> listener;

    public ArticleAdapter(Activity activity, ArrayList<Article> items, ListView listView, String action) {
        this.activity = activity;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.listView = listView;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Article article = getItem(position - listView.getHeaderViewsCount());
            if (article != null && this.listener != null) {
                this.listener.call(view, article);
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The item at position, or null. */
    @Override
    public Article getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_article, parent, false);
        Article article = items.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(article.title);
        boolean ad = isAd(article);
        String info = ad ? activity.getString(R.string.ad_tag) : article.account;
        if (!TextUtils.isEmpty(article.description)) {
            info = TextUtils.isEmpty(info) ? article.description : info + "  " + article.description;
        }
        ((TextView) view.findViewById(R.id.tv_info)).setText(info);
        return view;
    }

    private static boolean isAd(Article article) {
        return 2 == article.item_type || 9 == article.item_type;
    }

    public ArrayList<Article> getItems() {
        return items;
    }

    /** Inserts the item at position, if the list reaches that far. */
    public void insert(int position, Article article) {
        if (position >= 0 && position <= items.size()) {
            items.add(position, article);
            notifyDataSetChanged();
        }
    }

    /** Appends a page. */
    public void addItems(ArrayList<Article> page) {
        items.addAll(page);
        notifyDataSetChanged();
    }

    /** Puts new items in front. */
    public void addFirst(ArrayList<Article> page) {
        items.addAll(0, page);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(Action2<View, Article> listener) {
        this.listener = listener;
    }

    /** Whether rows may change when a download starts: ads may be apps to download. */
    public boolean hasAds() {
        for (Article article : items) {
            if (isAd(article)) {
                return true;
            }
        }
        return false;
    }

    /** Lets go of the list view and the click listener. */
    public void release() {
        listView.setOnItemClickListener(null);
        listener = null;
    }

    /** Removes all items. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
