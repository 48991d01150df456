package com.sina.wabei.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sina.wabei.R;
import com.sina.wabei.event.AppUpdateEvent;
import com.sina.wabei.event.SelectPageEvent;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.ui.MyActivity;
import com.squareup.otto.Subscribe;
import com.umeng.update.UmengUpdateAgent;

/**
 * The main screen: the news page and the user page, chosen by the tab row. A page is made when it
 * is first shown.
 */
public class MainActivity extends MyActivity {
    private static final int[] TABS = {R.id.tv_tab_news, R.id.tv_tab_user};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TABS.length; i++) {
            int page = i;
            findViewById(TABS[i]).setOnClickListener(v -> select(page));
        }
        select(0);
        // The silent update check: a newer version lights the red dot of the user page.
        UmengUpdateAgent.setUpdateListener((status, info) -> {
            if (status == 0) {
                Preference.setBoolean(18, true);
                BusProvider.post(new AppUpdateEvent());
            }
        });
        UmengUpdateAgent.update(this);
    }

    private void select(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            Fragment page = manager.findFragmentByTag("page" + i);
            if (i == index && page == null) {
                transaction.add(R.id.fl_main, i == 0 ? new NewsFragment() : new UserCenterFragment(), "page" + i);
            } else if (i == index) {
                transaction.show(page);
            } else if (page != null) {
                transaction.hide(page);
            }
            findViewById(TABS[i]).setSelected(i == index);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Page n counted from 1: 1 the news page, 2 the user page. */
    @Subscribe
    public void onSelectPageEvent(SelectPageEvent event) {
        if (0 < event.page && event.page <= TABS.length) {
            select(event.page - 1);
        }
    }
}
