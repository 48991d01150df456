/*
 * Shows the Baidu app-offers wall. First App delivers the UserInfo. Then the user id and a points
 * listener are registered with the global OffersManager, and an OffersView filling the layout is
 * added. Listener results are posted back through the layout so their toasts run on the UI thread.
 * Failed updates show a download error, and successful updates with positive points show a reward
 * toast.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.OffersView;
import com.baidu.mobads.appoffers.PointsUpdateListener;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.util.Logger;
import com.sina.wabei.util.ToastUtil;

/**
 * 百度积分墙
 */
@TitleBarActivity.ToolBar(title = R.string.install_app_cold)
public class BaiduWallActivity extends TitleBarActivity {
    /**
     * ViewHelper.init binds this after setContentView. It must run before initData, because the
     * user-info callback adds the wall to this layout.
     */
    @Id(id = R.id.rl_baidu_wall)
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_baidu_wall);
        ViewHelper.init(this);

        initData();
    }

    private void initData() {
        // Nothing is set up until App supplies the user info. The wall view therefore appears only
        // once that callback runs.
        App.getUserInfo((UserInfo userInfo) -> {
            OffersManager.setUserName(App.getContext(), userInfo.userid);
            OffersManager.setPointsUpdateListener(App.getContext(), new PointsUpdateListener() {
                @Override
                public void onPointsUpdateFailed(String msg) {
                    // Posting through the layout runs the toast on the UI thread, whatever thread
                    // the failure arrives on.
                    layout.post(() -> {
                        Logger.d("百度积分墙下载：" + "onPointsUpdateFailed:" + msg);
                        ToastUtil.show(App.getString(R.string.download_error));
                    });
                }

                @Override
                public void onPointsUpdateSuccess(int point) {
                    layout.post(() -> {
                        // An update of zero or fewer points shows no toast.
                        if (point > 0)
                            ToastUtil.showReward(App.getString(R.string.app_install_cold_value, point));
                    });
                }
            });
            // Built with the application Context rather than this Activity.
            OffersView offersView = new OffersView(App.getContext(), false, "YOUR_BAIDU_APP_ID");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, 100);
            layout.addView(offersView, params);
        });
    }

    @Override
    protected void onDestroy() {
        // The manager is global: dropping the listener lets this screen and its layout go.
        OffersManager.setPointsUpdateListener(App.getContext(), null);
        super.onDestroy();
    }
}
