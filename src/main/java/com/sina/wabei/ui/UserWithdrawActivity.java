/*
 * Shows the user's withdrawal records as a paged list that loads more rows when pulled up from the
 * end. onCreate builds a row of column headers from a string array and requests page 1. loadList
 * fetches one page and passes the result to onListLoaded, or the error to onListFailed; each
 * pull-up asks for currentPage + 1. The adapter field also marks whether the first page has
 * arrived: it stays null until the first success, and that decides between creating the list and
 * appending to it.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.list.WithdrawAdapter;
import com.sina.wabei.model.WithDrawInfo;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.DensityUtil;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.listview.PullToRefreshListView;
import com.sina.wabei.widget.listview.PullToRefreshBase;
import com.sina.wabei.widget.listview.Mode;
import com.sina.wabei.widget.listview.OnRefreshListener2;

import java.util.ArrayList;

@TitleBarActivity.ToolBar(title = R.string.withdrawals_list)
public class UserWithdrawActivity extends TitleBarActivity implements OnRefreshListener2<ListView> {

    private WithdrawAdapter adapter;

    @Id(id = R.id.fv_frame)
    private FrameView frameView;

    @Id(id = R.id.pl_list)
    private PullToRefreshListView list;

    @Id(id = R.id.ll_layout)
    private LinearLayout tabLayout;
    /**
     * Last page appended to the list. The first success leaves it at 1 and each later success adds
     * one, so pages are requested in order.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ViewHelper.init(this);
        this.frameView.setEmptyInfo(R.string.empty_withdraw_info);
        ((ListView) this.list.getRefreshableView()).setDividerHeight(0);
        this.list.setMode(Mode.PULL_FROM_END);
        this.list.setOnRefreshListener(this);
        // Builds one equal-width header cell per title. Width 0 with weight 1 splits the row
        // evenly, and each cell is centered white 12sp text with 8dp of vertical padding.
        for (String title : App.getStringArray(R.array.withdraw_title)) {
            TextView titleTextView = new TextView(this);
            titleTextView.setGravity(17);
            titleTextView.setTextColor(-1);
            titleTextView.setTextSize(2, 12.0f);
            int padding = DensityUtil.dip2px(getApplicationContext(), 8.0f);
            titleTextView.setPadding(0, padding, 0, padding);
            titleTextView.setText(title);
            this.tabLayout.addView(titleTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
        this.frameView.setProgressShown(false);
        showIndeterminate(true);
        this.currentPage = 1;
        loadList(1);
    }

    /**
     * The failure callback captures page, so a retry reloads this same page rather than the next
     * one.
     */
    private void loadList(int page) {
        App.getUserInfo(info -> RxHttp.callItems("cash_list", WithDrawInfo.class,
                (items, hasMore) -> onListLoaded(items, hasMore),
                (success, e) -> onListFailed(page, e), page), null);
    }

    private void onListLoaded(ArrayList<WithDrawInfo> items, Boolean hasMore) {
        showIndeterminate(false);
        // Trace: page 1 creates the adapter and leaves currentPage at 1. Pulling up then requests
        // page 2, which on success is appended and raises currentPage to 2.
        if (this.adapter == null) {
            this.list.setAdapter(this.adapter = new WithdrawAdapter(getBaseContext(), items));
            this.frameView.setContainerShown(true);
        } else {
            this.adapter.addItems(items);
            this.currentPage++;
        }
        this.list.setFooterShown(hasMore);
        if (this.list != null) {
            this.list.onRefreshComplete();
        }
    }

    private void onListFailed(int page, HttpException e) {
        if (this.list != null) {
            this.list.onRefreshComplete();
        }
        showIndeterminate(false);
        // For code 200001, a failed first load shows the empty view, while on a later page it only
        // hides the footer. Any other error installs a retry of the same page.
        switch (e.code) {
            case 200001:
                if (this.adapter == null) {
                    this.frameView.setEmptyShown(true);
                    break;
                }
                this.list.setFooterShown(false);
                break;
            default:
                this.frameView.setRepeatRunnable(() -> loadList(page));
                break;
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Skipped until the first page has loaded, so paging never starts before page 1.
        if (this.adapter != null) {
            loadList(this.currentPage + 1);
        }
    }

    /**
     * Left empty because the list mode allows pulling only from the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
}
