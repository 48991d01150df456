/*
 * Shows the user's income records as a paged list that grows when the user pulls up at its end.
 * onCreate binds the annotated views, builds a header row from a string array and requests page 1.
 * loadList fetches pages through App.getUserInfo and RxHttp.callItems with the type "person". It
 * creates the adapter on the first reply and appends on later ones. loadList's callbacks and
 * onPullUpToRefresh share currentPage, the adapter and the footer state, and the pull-up only asks
 * for more once the first page has arrived.
 */
package com.sina.wabei.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.list.IncomeAdapter;
import com.sina.wabei.model.IncomeInfo;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.DensityUtil;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.listview.PullToRefreshListView;
import com.sina.wabei.widget.listview.PullToRefreshBase;
import com.sina.wabei.widget.listview.Mode;
import com.sina.wabei.widget.listview.OnRefreshListener2;

import java.util.ArrayList;

/**
 * 累计收入页面
 */
@TitleBarActivity.ToolBar(title = R.string.user_total_income)
public class TotalIncomeActivity extends TitleBarActivity implements OnRefreshListener2<ListView> {

    /**
     * 列表头
     */
    @Id(id = R.id.ll_layout)
    private LinearLayout tabLayout;

    @Id(id = R.id.fv_frame)
    private FrameView frameView;

    /**
     * 加载ListView
     */
    @Id(id = R.id.pl_list)
    private PullToRefreshListView list;


    private IncomeAdapter adapter;

    /**
     * Highest page appended so far: the first reply leaves it at 1 and only later appended pages
     * raise it. Pulls therefore request 2, then 3, and a pull that fails leaves it unchanged, so
     * the next pull asks for the same page again.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // Must run before the @Id fields are used, since they are dereferenced on the following
        // lines.
        ViewHelper.init(this);
        frameView.setEmptyInfo(R.string.empty_income_info);
        ListView refreshableView = list.getRefreshableView();
        refreshableView.setDividerHeight(0);
        // Only pull-up is enabled, which is why onPullDownToRefresh does nothing.
        list.setMode(Mode.PULL_FROM_END);
        list.setOnRefreshListener(this);
        //列表标题体
        String[] strArr = App.getStringArray(R.array.total_income);
        for (int i = 0; i < strArr.length; i++) {
            String str = strArr[i];
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = DensityUtil.dip2px(this.getApplicationContext(), 10f);
            tv.setPadding(0, padding, 0, padding);
            tv.setText(str);
            // Zero width with weight 1 gives each header label an equal share of the row, one
            // column per array entry.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1f);
            tabLayout.addView(tv, params);
        }
        frameView.setProgressShown(false);
        // The title-bar spinner, not the frame's own progress view, shows the first load.
        showIndeterminate(true);

        currentPage = 1;
        loadList(1);
    }

    private void loadList(int page){

        App.getUserInfo(o -> {
            RxHttp.callItems("user_income_list",IncomeInfo.class,(o1, o2) -> {
                ArrayList<IncomeInfo> arrayList = (ArrayList<IncomeInfo>) o1;
                Boolean hasNext = (Boolean) o2;
                showIndeterminate(false);
                if (adapter == null) {
                    adapter = new IncomeAdapter(getBaseContext(), arrayList);
                    list.setAdapter(adapter);

                    frameView.setContainerShown(true);
                } else {
                    adapter.addItems(arrayList);

                    currentPage++;
                }
                // hasNext decides whether the footer stays visible for a further pull-up.
                list.setFooterShown(hasNext);
                if (list != null) list.onRefreshComplete();
            },(flag,e) -> {

                if (list != null) list.onRefreshComplete();
                showIndeterminate(false);
                switch (e.code) {
                    // Code 200001 shows the empty message when nothing has been loaded; after
                    // earlier pages it only hides the footer.
                    case 200001:
                        if (adapter == null) {
                            frameView.setEmptyShown(true);
                        } else {
                            list.setFooterShown(false);
                        }
                        break;
                    default:
                        // Other errors register a retry that reloads the same page number that
                        // failed.
                        frameView.setRepeatRunnable(() -> loadList(page));
                        break;
                }
            },"person",page);
        },null);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ignored until the first page has built the adapter, so no later page is requested before
        // page 1 has arrived.
        if (adapter != null) {
            loadList(currentPage + 1);
        }
    }
}
