/*
 * Builds the settings screen: a display switch stored in preference 7, a manual update check,
 * about, feedback, logout and a version label. The global update agent is configured at the end of
 * onCreate for a silent Wi-Fi-only check whose listener turns the label red when a new version is
 * found; onDestroy removes that listener. Changes of the switch are also fed to a MultiClick that
 * can open the share config screen.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.ActivityStack;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.ui.debug.ShareSetConfigActivity;
import com.sina.wabei.ui.user.LoginActivity;
import com.sina.wabei.util.MultiClick;
import com.sina.wabei.util.VersionUtil;
import com.sina.wabei.util.CacheUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

@TitleBarActivity.ToolBar(title = R.string.setting)
public class SettingActivity extends TitleBarActivity {

    @Id(id = R.id.tv_app_version)
    private TextView appVersion;

    @Id(id = R.id.sb_button)
    private SwitchButton displaySwitch;

    private MultiClick mClick = new MultiClick(5, 1000L) {
        @Override
        protected void toDo(Object... objects) {
            startActivity(new Intent(SettingActivity.this, ShareSetConfigActivity.class));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewHelper.init(this);
        displaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The new state is saved before being counted, so every change is stored.
            Preference.setBoolean(7, isChecked);
            mClick.nClick();
        });
        displaySwitch.setCheckedImmediately(Preference.getBoolean(7));
        // Tapping the whole row toggles the switch, which runs the same listener.
        findViewById(R.id.dl_display_item).setOnClickListener(v -> displaySwitch.toggle());

        findViewById(R.id.tv_update_app).setOnClickListener(v -> {
            SharedPreferences preferences = App.getContext().getSharedPreferences("umeng_update", 0);
            if (preferences != null) {
                // Removing the "ignore" entry from the agent's preferences keeps an earlier ignore
                // from suppressing this manual check.
                preferences.edit().remove("ignore").commit();
            }
            // This manual check turns on the popup that the setup below turns off for the
            // automatic check.
            UmengUpdateAgent.setUpdateAutoPopup(true);
            UmengUpdateAgent.update(this);
        });
        //关于我们
        findViewById(R.id.tv_about_us).setOnClickListener(view ->
                WebViewActivity.toWebViewActivity(this,
                        App.a(R.string.about_us),
                        "http://www.redpacket-app.example/user/about_wb"));

        appVersion.setText(App.a(R.string.app_version, VersionUtil.getVersionName()));

        findViewById(R.id.tv_feed_back).setOnClickListener(v ->
                        startActivity(new Intent(this, FeedBackActivity.class))
        );

        findViewById(R.id.tv_login_out).setOnClickListener(v -> {
            // Logout clears preference 15, the in-memory user and the cached "object.dat" before
            // leaving.
            Preference.setString(15, null);

            App.clearUser();
            CacheUtil.delete("object.dat");
            // All stacked screens finish before LoginActivity starts, so the new login screen is
            // not among those closed.
            ActivityStack.get().finishAll();
            startActivity(new Intent(this, LoginActivity.class));
        });

        // This setup runs after the click handlers, so the check below is quiet: Wi-Fi only, no
        // popup, results reported only through the listener.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setRichNotification(true);
        UmengUpdateAgent.setUpdateUIStyle(0);
        UmengUpdateAgent.setUpdateListener((updateStatus, updateInfo) -> {
            // Only status 0 changes the screen; any other status leaves the version label
            // unchanged.
            switch (updateStatus) {
                case 0:                                  // has update
                    appVersion.setText(App.a(R.string.find_new_version, updateInfo.version));
                    appVersion.setTextColor(App.getColor(R.color.holo_red_light));
                    break;

            }
        });
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onDestroy() {
        // The agent is global: dropping the listener lets this screen and its views go.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }
}
