/*
 * Stand-in for the ldzs recycler library's PullToRefreshRecyclerView (not served by any
 * repository): a RecyclerView that adds a footer row below the adapter's items. Scrolled to the
 * end in PULL_FROM_END mode, the footer shows "loading" and the pull listener runs; t() ends the
 * loading, u() shows "no more", setFooterRetryListener(..) shows a retry footer.
 */
package com.ldzs.recyclerlibrary;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ldzs.recyclerlibrary.anim.k;

public class PullToRefreshRecyclerView extends RecyclerView {
    private static final int IDLE = 0, LOADING = 1, NO_MORE = 2, RETRY = 3;
    private static final int FOOTER = Integer.MIN_VALUE;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final TextView footer;
    private Adapter inner;
    private b_2 mode;
    private Runnable pullListener;
    private OnItemClickListener itemClickListener;
    private OnClickListener retryListener;
    private int state = IDLE;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(v -> {
            if (state == RETRY) {
                setState(LOADING);
                retryListener.onClick(v);
            }
        });
        setItemAnimator(new k());
        setState(IDLE);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LayoutManager lm = getLayoutManager();
                if (dy > 0 && state == IDLE && mode == b_2.PULL_FROM_END && pullListener != null && inner != null
                        && lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == inner.getItemCount()) {
                    setState(LOADING);
                    pullListener.run();
                }
            }
        });
    }

    private void setState(int state) {
        this.state = state;
        footer.setText(state == LOADING ? "正在加载…" : state == NO_MORE ? "没有更多了" : state == RETRY ? "加载失败，点击重试" : "上拉加载更多");
    }

    @Override
    public k getItemAnimator() {
        return (k) super.getItemAnimator();
    }

    public void setRefreshMode(b_2 mode) {
        this.mode = mode;
    }

    public void setOnPullDownToRefreshListener(Runnable listener) {
        pullListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setFooterBackgroundColor(int color) {
        footer.setBackgroundColor(color);
    }

    /** Shows a retry footer; a tap shows loading again and runs the listener. */
    public void setFooterRetryListener(OnClickListener listener) {
        retryListener = listener;
        setState(RETRY);
    }

    /** Refresh complete: the footer goes back to "pull to load more". */
    public void t() {
        setState(IDLE);
    }

    /** Nothing more to load. */
    public void u() {
        setState(NO_MORE);
    }

    /** Shows the adapter's items with the footer row below them. */
    @Override
    public void setAdapter(Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                getAdapter().notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                getAdapter().notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                getAdapter().notifyItemRangeChanged(start, count);
            }
        });
        super.setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemCount() {
                return inner.getItemCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                return position == inner.getItemCount() ? FOOTER : inner.getItemViewType(position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == FOOTER) {
                    return new ViewHolder(footer) {
                    };
                }
                ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null && holder.getAdapterPosition() != NO_POSITION) {
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (position < inner.getItemCount()) {
                    inner.onBindViewHolder(holder, position);
                }
            }
        });
    }
}
