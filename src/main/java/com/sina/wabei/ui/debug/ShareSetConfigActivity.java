/*
 * Debug screen that shows and switches the key and url stored for four share slots, numbered 0 to
 * 3. initDate shows the values now held in Preference. getShareConfigs fetches candidate lists
 * through RxHttp, keeps them in map, and adds one tappable row per entry under four containers. A
 * slot changes either when its row is tapped or when a choice comes back from
 * ShareConfigListActivity. Both paths call setShareDate with the slot index, which writes the pair
 * to Preference, refreshes the texts, calls ShareUtil.clearShares and closes the screen. The same
 * index order is used for the onClick request codes, the row listeners and the setShareDate
 * switch.
 */
package com.sina.wabei.ui.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.model.ShareConfig;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.HttpAction;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.HttpResponse;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.TitleBarActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.ShareUtil;
import com.sina.wabei.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.functions.Action1;

@TitleBarActivity.ToolBar(title = R.string.share_config_set)
public class ShareSetConfigActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Filled only in the success callback of getShareConfigs, under the keys wx_share, qq_share,
     * gj_share and yq_share. Before that, onClick hands a null list to ShareConfigListActivity.
     */
    HashMap<String, ArrayList<ShareConfig>> map = new HashMap<>();
    /**
     * Extra key shared by getResultIntent, which writes the chosen entry, and onActivityResult,
     * which reads it.
     */
    private static final String SHARE_CONFIG = "shareConfig";
    private static final String TAG = "ShareSetConfigActivity";

    @Id(id = R.id.tv_wx_article_share_key)
    private TextView wx_article_share_key;

    @Id(id = R.id.tv_wx_article_share_url)
    private TextView wx_article_share_url;

    @Id(id = R.id.tv_qq_article_share_key)
    private TextView qq_article_share_key;

    @Id(id = R.id.tv_qq_article_share_url)
    private TextView qq_article_share_url;

    @Id(id = R.id.tv_wx_gj_share_key)
    private TextView wx_gj_share_key;

    @Id(id = R.id.tv_wx_gj_share_url)
    private TextView wx_gj_share_url;

    @Id(id = R.id.tv_wx_invite_share_key)
    private TextView wx_invite_share_key;

    @Id(id = R.id.tv_wx_invite_share_url)
    private TextView wx_invite_share_url;

    @Id(id = R.id.tv_wx_article_config)
    private TextView wx_article_config;

    @Id(id = R.id.tv_qq_article_config)
    private TextView qq_article_config;

    @Id(id = R.id.tv_wx_gj_config)
    private TextView wx_gj_config;

    @Id(id = R.id.tv_wx_invite_config)
    private TextView wx_invite_config;

    @Id(id = R.id.ll_item1)
    private LinearLayout ll_item1;

    @Id(id = R.id.ll_item2)
    private LinearLayout ll_item2;

    @Id(id = R.id.ll_item3)
    private LinearLayout ll_item3;

    @Id(id = R.id.ll_item4)
    private LinearLayout ll_item4;

    /**
     * Written by onClick; onActivityResult reads its own parameter of the same name instead.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_config_set);
        ViewHelper.init(this);

        TitleBar titleBar = getTitleBar();
        titleBar.setDivideGravity(TitleBar.DIVIDE_BOTTOM);
        titleBar.setDivideColor(App.getColor(R.color.red));

        // Hides the four buttons that open ShareConfigListActivity; the rows added later by
        // initViewWithData stay tappable.
        setVisibility(false);

        wx_article_config.setOnClickListener(ShareSetConfigActivity.this);
        qq_article_config.setOnClickListener(ShareSetConfigActivity.this);
        wx_gj_config.setOnClickListener(ShareSetConfigActivity.this);
        wx_invite_config.setOnClickListener(ShareSetConfigActivity.this);

        // Stored values are shown at once, while the candidate rows appear only when the
        // asynchronous response arrives.
        initDate();
        getShareConfigs();
    }

    /**
     * Each text reads "key:  value" or "url:  value", falling back to the default when nothing is
     * stored. Slots 0 and 1 both read their url from entry 14, so they always show the same url.
     */
    private void initDate() {
        wx_article_share_key.setText(String.format("key:  %s", Preference.getString(49, "YOUR_WX_APP_ID")));
        wx_article_share_url.setText(String.format("url:  %s", Preference.getString(14, "http://www.share.example")));

        qq_article_share_key.setText(String.format("key:  %s", Preference.getString(59, "YOUR_QQ_APP_ID")));
        qq_article_share_url.setText(String.format("url:  %s", Preference.getString(14, "http://www.share.example")));

        wx_gj_share_key.setText(String.format("key:  %s", Preference.getString(62, "YOUR_WX_APP_ID")));
        wx_gj_share_url.setText(String.format("url:  %s", Preference.getString(63, "http://www.share.example")));

        wx_invite_share_key.setText(String.format("key:  %s", Preference.getString(64, "YOUR_WX_APP_ID")));
        wx_invite_share_url.setText(String.format("url:  %s", Preference.getString(65, "http://www.share.example")));
    }

    private void setVisibility(boolean isShow) {
        wx_article_config.setVisibility(isShow ? View.VISIBLE : View.GONE);
        qq_article_config.setVisibility(isShow ? View.VISIBLE : View.GONE);
        wx_gj_config.setVisibility(isShow ? View.VISIBLE : View.GONE);
        wx_invite_config.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The first callback parses the response; the second action hides the config buttons again.
     */
    public void getShareConfigs() {
        RxHttp.call("share_config_test", new Action1<HttpResponse>() {
            @Override
            public void call(HttpResponse httpResponse) {
                Log.d(TAG, "call() called with: httpResponse = [" + httpResponse + "]");
                try {
                    String value = httpResponse.itemValue;
                    // itemValue must be a JSON object whose four fields are strings that hold JSON
                    // arrays. getString throws when a field is missing, and the catch drops
                    // everything after it. For example, with no gj_share field, the wx and qq
                    // lists are already in map, but initViewWithData never runs, so no rows appear
                    // at all.
                    JSONObject jsonObject = new JSONObject(value);
                    String wx_share_string = jsonObject.getString("wx_share");
                    ArrayList<ShareConfig> wx_share = JsonUtils.fromJsonList(wx_share_string,ShareConfig.class);
                    map.put("wx_share",wx_share);

                    String qq_share_string = jsonObject.getString("qq_share");
                    ArrayList<ShareConfig> qq_share = JsonUtils.fromJsonList(qq_share_string,ShareConfig.class);
                    map.put("qq_share",qq_share);

                    String gj_share_string = jsonObject.getString("gj_share");
                    ArrayList<ShareConfig> gj_share = JsonUtils.fromJsonList(gj_share_string,ShareConfig.class);
                    map.put("gj_share",gj_share);

                    String yq_share_string = jsonObject.getString("yq_share");
                    ArrayList<ShareConfig> yq_share = JsonUtils.fromJsonList(yq_share_string,ShareConfig.class);
                    map.put("yq_share",yq_share);

                    initViewWithData(wx_share,qq_share,gj_share,yq_share);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new HttpAction() {
            @Override
            public void call(boolean success, HttpException e) {
                setVisibility(false);
                Log.d(TAG, "getShareConfigs() called with: ");
            }
        });
    }

    /**
     * Each non-null list becomes rows appended to its own container, with a fixed slot index:
     * wx_share 0, qq_share 1, gj_share 2, yq_share 3. Existing children are not removed, so a
     * second call adds the rows again.
     */
    final void initViewWithData(ArrayList<ShareConfig> wx_share, ArrayList<ShareConfig> qq_share, ArrayList<ShareConfig> gj_share, ArrayList<ShareConfig> yq_share) {
        if(wx_share != null){
            // The loop variable is final so that each anonymous listener keeps its own row's
            // entry.
            for (final ShareConfig config : wx_share) {
                View item = getView(config);
                ll_item1.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setShareDate(0, config);
                    }
                });
            }
        }

        if(qq_share != null){
            for (final ShareConfig config : qq_share) {
                View item = getView(config);
                ll_item2.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setShareDate(1, config);
                    }
                });
            }
        }

        if(gj_share != null){
            for (final ShareConfig config : gj_share) {
                View item = getView(config);
                ll_item3.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setShareDate(2, config);
                    }
                });
            }
        }

        if(yq_share != null){
            for (final ShareConfig config : yq_share) {
                View item = getView(config);
                ll_item4.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setShareDate(3, config);
                    }
                });
            }
        }
    }

    @NonNull
    private View getView(ShareConfig config) {
        // Inflated with no parent; the caller attaches the row to its container.
        View item = View.inflate(this, R.layout.item_share_config_set, null);
        TextView key = (TextView) item.findViewById(R.id.tv_share_key);
        TextView url = (TextView) item.findViewById(R.id.tv_share_url);
        key.setText(String.format("key:  %s", config.share_key));
        url.setText(String.format("url:  %s", config.share_url));
        return item;
    }

    @Override
    public void onClick(View view) {
        // The request code for each button equals the slot index that setShareDate switches on
        // after the result returns.
        switch (view.getId()) {
            case R.id.tv_wx_article_config:
                requestCode = 0;
                ShareConfigListActivity.go(this, map.get("wx_share"), requestCode);
                break;
            case R.id.tv_qq_article_config:
                requestCode = 1;
                ShareConfigListActivity.go(this, map.get("qq_share"), requestCode);
                break;
            case R.id.tv_wx_gj_config:
                requestCode = 2;
                ShareConfigListActivity.go(this, map.get("gj_share"), requestCode);
                break;
            case R.id.tv_wx_invite_config:
                requestCode = 3;
                ShareConfigListActivity.go(this, map.get("yq_share"), requestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int code = resultCode;
        // Only RESULT_OK counts; leaving the list with back gives RESULT_CANCELED and nothing is
        // stored.
        if (code == RESULT_OK) {
            ShareConfig shareConfig = data.getParcelableExtra(SHARE_CONFIG);
            // Uses the request code delivered by the platform, which is the one passed to
            // ShareConfigListActivity.go.
            setShareDate(requestCode, shareConfig);
        }
    }

    /**
     * A null config is ignored: nothing is written and the screen stays open. For slot 2, the key
     * goes to entry 62 and the url to 63. Slots 0 and 1 share url entry 14, so choosing a config
     * for slot 1 also changes the url shown for slot 0. Any index outside 0 to 3 writes nothing
     * but still refreshes, shows the toast and closes.
     */
    private void setShareDate(int requestCode, ShareConfig shareConfig) {
        if (shareConfig != null) {
            switch (requestCode) {
                case 0:
                    Preference.setString(49, shareConfig.share_key);
                    Preference.setString(14, shareConfig.share_url);
                    break;
                case 1:
                    Preference.setString(59, shareConfig.share_key);
                    Preference.setString(14, shareConfig.share_url);
                    break;
                case 2:
                    Preference.setString(62, shareConfig.share_key);
                    Preference.setString(63, shareConfig.share_url);
                    break;
                case 3:
                    Preference.setString(64, shareConfig.share_key);
                    Preference.setString(65, shareConfig.share_url);
                    break;
                default:
                    break;
            }
            // Refreshes the texts from the values just written, before the screen closes.
            initDate();
            ToastUtil.show("设置分享配置成功");
            ShareUtil.clearShares();
            finish();
        }
    }

    /**
     * Called by ShareConfigListActivity to build its result, under the key that onActivityResult
     * reads.
     */
    public static Intent getResultIntent(ShareConfig shareConfig) {
        Intent intent = new Intent();
        intent.putExtra(SHARE_CONFIG, shareConfig);
        return intent;
    }
}
