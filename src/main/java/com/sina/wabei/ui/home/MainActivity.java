package com.sina.wabei.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.a.UserInfoPage;
import com.sina.wabei.event.AppUpdateEvent;
import com.sina.wabei.event.SelectPageEvent;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.ui.MyActivity;
import com.sina.wabei.ui.dialog.ExitDialog;
import com.squareup.otto.Subscribe;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

/**
 * The main screen: the news page and the user page, chosen by the tab row. A page is made when it
 * is first shown; a page showing the user's data loads it again when it is selected again and, while
 * a user is logged in, when this screen comes back to the front. Back shows the exit dialog once its
 * ad has arrived.
 */
public class MainActivity extends MyActivity {
    private static final int[] TABS = {R.id.tv_tab_news, R.id.tv_tab_user};
    /** The GDT ad of the exit dialog, or null while none has arrived. */
    private NativeADDataRef exitAd;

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
        new NativeAD(App.getContext(), "GDT_APP_ID", "GDT_POS_ID", new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list != null && list.size() > 0) {
                    exitAd = list.get(0);
                }
            }

            @Override
            public void onNoAD(int errorCode) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef ref) {
            }
        }).loadAD(1);
    }

    @Override
    public void onBackPressed() {
        if (exitAd != null) {
            new ExitDialog(this, exitAd, getString(R.string.exit_ad_detail)).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only while a user is logged in: a logged-out user page would open the login screen again.
        if (App.getUser() == null) {
            return;
        }
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                reload(page);
            }
        }
    }

    /** Asks a page that shows the user's data to load it again. */
    private static void reload(Fragment page) {
        if (page instanceof UserInfoPage) {
            ((UserInfoPage) page).refreshUserInfo();
        }
    }

    private void select(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment again = null;
        for (int i = 0; i < TABS.length; i++) {
            Fragment page = manager.findFragmentByTag("page" + i);
            if (i == index && page == null) {
                transaction.add(R.id.fl_main, i == 0 ? new NewsFragment() : new UserCenterFragment(), "page" + i);
            } else if (i == index) {
                transaction.show(page);
                again = page;
            } else if (page != null) {
                transaction.hide(page);
            }
            findViewById(TABS[i]).setSelected(i == index);
        }
        transaction.commitNowAllowingStateLoss();
        reload(again);
    }

    /** Page n counted from 1: 1 the news page, 2 the user page. */
    @Subscribe
    public void onSelectPageEvent(SelectPageEvent event) {
        if (0 < event.page && event.page <= TABS.length) {
            select(event.page - 1);
        }
    }
}
