/*
 * Shows the high-price tasks from the server in a pull-to-refresh list, each row with its title
 * and the reward still open across its share platforms. A tap opens that task's share screen, and
 * each ShareEvent delivered to onShare loads the whole list again. An empty result or error 200001
 * shows the empty view; any other error hands loadTasks to the frame view to repeat.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.ShareEvent;
import com.sina.wabei.model.HighPriceTask;
import com.sina.wabei.model.SharePlatform;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.listview.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * 高价任务: the tasks from the server with what is left to earn; a tap opens the task's share screen
 */
@TitleBarActivity.ToolBar(title = R.string.high_price_task)
public class HighPriceTaskActivity extends TitleBarActivity {
    @Id(id = R.id.fv_frame)
    private FrameView frameView;
    @Id(id = R.id.lv_home_list)
    private PullToRefreshListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshlist);
        ViewHelper.init(this);
        ListView listView = list.getRefreshableView();
        listView.setOnItemClickListener((parent, view, position, id) ->
                ShareAdvertorialActivity.go(this, (HighPriceTask) parent.getItemAtPosition(position)));
        loadTasks();
    }

    private void loadTasks() {
        RxHttp.callItems(this, "high_price_task", HighPriceTask.class, (tasks, hasMore) -> {
            // Null and an empty list both count as no tasks.
            if (tasks == null || tasks.isEmpty()) {
                frameView.setEmptyShown(true);
                return;
            }
            // Each load builds a new adapter, which replaces the old rows rather than adding to
            // them.
            list.setAdapter(new ArrayAdapter<HighPriceTask>(this, R.layout.item_message, R.id.tv_title, tasks) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    HighPriceTask task = getItem(position);
                    double left = 0;
                    // A task with no share list has nothing left to earn.
                    for (SharePlatform platform : task.share_list == null ? new ArrayList<SharePlatform>() : task.share_list) {
                        // Status 1 adds nothing, and any other status adds the platform's money,
                        // which must parse as a number. For example, platforms of 0.5 with status
                        // 0 and 1.2 with status 1 leave 0.5.
                        left += platform.getStatus() == 1 ? 0 : Double.parseDouble(platform.getMoney());
                    }
                    ((TextView) view.findViewById(R.id.tv_title)).setText(task.share == null ? task.content : task.share.title);
                    ((TextView) view.findViewById(R.id.tv_time)).setText(App.a(R.string.task_reward_left, left));
                    return view;
                }
            });
            frameView.setContainerShown(true);
        }, (flag, e) -> {
            if (e.code == 200001) {
                frameView.setEmptyShown(true);
            } else {
                // Any other error sets loadTasks as the frame view's repeat action instead of
                // showing the empty view.
                frameView.setRepeatRunnable(this::loadTasks);
            }
        });
    }

    /** A task was shared: its rewards left have changed. */
    @Subscribe
    public void onShare(ShareEvent event) {
        loadTasks();
    }
}
