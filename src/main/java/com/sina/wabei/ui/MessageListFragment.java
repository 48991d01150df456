/*
 * Shows a paged list of messages of one type, fetched through RxHttp.callItems under
 * "message_list", in a pull-to-refresh list inside a FrameView that switches between progress,
 * content, empty and retry states. newInstance puts the type in the arguments and onCreate reads
 * it back. onActivityCreated sets up the list and requests page 1, and each pull at the list end
 * requests the page held in requestPage. The first successful page creates the adapter and the
 * click handler, later pages are appended, and each success moves requestPage one page on. On
 * failure, the code picks a full-frame retry, the empty view or a footer retry, depending on
 * whether items are already shown.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ldzs.recyclerlibrary.PullToRefreshRecyclerView;
import com.ldzs.recyclerlibrary.anim.k;
import com.ldzs.recyclerlibrary.b_2;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.list.MessageAdapter;
import com.sina.wabei.model.AppMessage;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.widget.FrameView;

import java.util.ArrayList;

public class MessageListFragment extends MyFragment {

    private static final String PARAMS1 = "type";
    public static final int NOTIFY_ITEM = 1;
    public static final int MESSAGE_ITEM = 2;

    public static Fragment newInstance(int type) {
        Fragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt(PARAMS1, type);
        fragment.setArguments(args);
        return fragment;
    }

    private int type;
    /**
     * Next page to request: set to 1 before the first load and advanced only after a successful
     * page, so a failed page is requested again.
     */
    private int requestPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the type stays 0; with arguments but no "type" key it becomes
        // NOTIFY_ITEM.
        if (args != null) {
            type = args.getInt(PARAMS1, NOTIFY_ITEM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_recycler, container, false);
        // frameView and recyclerView carry view ids and are not assigned anywhere else in this
        // class, so they depend on ViewHelper.init here and must not be used before onCreateView.
        ViewHelper.init(this, view);
        return view;
    }

    @Id(id = R.id.fv_frame)
    private FrameView frameView;
    @Id(id = R.id.lv_home_list)
    private PullToRefreshRecyclerView recyclerView;

    private MessageAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setItemAnimator(new k());
        recyclerView.getItemAnimator().setAddDuration(300);
        recyclerView.getItemAnimator().setRemoveDuration(300);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshMode(b_2.PULL_FROM_END);
        // With PULL_FROM_END this listener fires at the end of the list and loads the stored page,
        // for example 2 once page 1 has succeeded.
        recyclerView.setOnPullDownToRefreshListener(() -> loadData(requestPage));
        recyclerView.setFooterBackgroundColor(App.getColor(R.color.app_bg));

        frameView.setProgressShown(true);

        requestPage = 1;
        loadData(requestPage);
    }

    /**
     * The parameter shadows the field. On success the field becomes this value plus 1, while every
     * retry lambda below reloads this same parameter value, so a failed page 3 is retried as page
     * 3.
     */
    public void loadData(int requestPage) {
        RxHttp.callItems(this, "message_list", AppMessage.class,
                (appMessages, aBoolean) -> {
                    // A response that arrives after the fragment has detached is dropped, and
                    // requestPage is left unchanged.
                    if (getActivity() != null) {
                        if (adapter == null) {
                            adapter = new MessageAdapter(getActivity(), appMessages);
                            recyclerView.setAdapter(adapter);

                            recyclerView.setOnItemClickListener((view, position) -> {
                                AppMessage item = (AppMessage) adapter.getItem(position);
                                // Only items whose can_view equals 1 open MessageDetailActivity;
                                // taps on other items do nothing.
                                if (item.can_view == 1) {
                                    Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                                    intent.putExtra("item", item);
                                    startActivity(intent);
                                }
                            });
                        } else if (adapter != null) {
                            adapter.addItems(appMessages);
                        }

                        MessageListFragment.this.requestPage = requestPage + 1;

                        frameView.setContainerShown(true);
                        recyclerView.t();
                        if (!aBoolean) {
                            recyclerView.u();
                        }
                    }
                },
                (aBoolean, messageException) -> {
                    switch (messageException.code) {
                        case -1:
                            // For code -1, only an empty list gets a full-frame retry; when items
                            // are already shown, the footer retry set after the switch is the only
                            // way to reload.
                            if (adapter == null || adapter.isEmpty()) {
                                frameView.setRepeatRunnable(() -> loadData(requestPage));
                            }
                            break;
                        // server reports no (more) items
                        case 200001:
                            // When no more items come and some are already listed, u() is called
                            // on the list; when nothing was ever loaded, the empty view replaces
                            // it.
                            if (adapter != null && !adapter.isEmpty()) {
                                recyclerView.u();
                            } else {
                                frameView.setEmptyShown(true);
                            }
                            break;
                        default:
                            if (adapter != null && !adapter.isEmpty()) {
                                recyclerView.setFooterRetryListener(v -> loadData(requestPage));
                            } else
                                frameView.setRepeatRunnable(() -> loadData(requestPage));
                            break;
                    }

                    // Whenever an adapter exists, the footer retry is pointed at this same page,
                    // whatever the error code.
                    if (adapter != null)
                        recyclerView.setFooterRetryListener(v -> loadData(requestPage));
                }, type, requestPage);
    }
}
