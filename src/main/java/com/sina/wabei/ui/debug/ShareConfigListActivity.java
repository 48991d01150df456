/*
 * Shows a list of share configurations handed over by the caller and returns the one the user
 * taps. go() puts the list into the intent and starts this screen for a result. onCreate reads the
 * list back and binds it to the list view through ShareConfigAdapter. A tap sets RESULT_OK with an
 * intent built by ShareSetConfigActivity.getResultIntent and closes the screen, so the caller's
 * onActivityResult receives the chosen entry under the same request code.
 */
package com.sina.wabei.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.list.ShareConfigAdapter;
import com.sina.wabei.model.ShareConfig;
import com.sina.wabei.ui.TitleBarActivity;
import com.sina.wabei.widget.TitleBar;

import java.util.ArrayList;

@TitleBarActivity.ToolBar(title = R.string.share_config_set)
public class ShareConfigListActivity extends TitleBarActivity {
    /**
     * Extra key used both by go() to write the list and by onCreate to read it back.
     */
    private static final String SHARE_CONFIGS = "shareConfigs";

    @Id(id = R.id.lv_share_config_list)
    private ListView share_config_list;

    /**
     * The request code comes back unchanged in the caller's onActivityResult;
     * ShareSetConfigActivity passes 0 to 3 there to say which share slot the choice updates.
     */
    public static void go(Activity context, ArrayList<ShareConfig> shareConfigs, int requestCode) {
        Intent intent = new Intent(context,ShareConfigListActivity.class);
        intent.putParcelableArrayListExtra(SHARE_CONFIGS,shareConfigs);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_config_list);
        // Runs after setContentView and before share_config_list is used below.
        ViewHelper.init(this);

        TitleBar titleBar = getTitleBar();
        titleBar.setDivideGravity(TitleBar.DIVIDE_BOTTOM);
        titleBar.setDivideColor(App.getColor(R.color.red));

        // Null when the caller put no list, for example a map lookup made before the list arrived.
        final ArrayList<ShareConfig> configs = getIntent().getParcelableArrayListExtra(SHARE_CONFIGS);

        final ShareConfigAdapter adapter = new ShareConfigAdapter(this, configs);
        share_config_list.setAdapter(adapter);
        share_config_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter, and the chosen entry goes back under the key
                // that ShareSetConfigActivity.onActivityResult reads.
                setResult(RESULT_OK, ShareSetConfigActivity.getResultIntent(adapter.getItem(i)));
                finish();
            }
        });
    }
}
