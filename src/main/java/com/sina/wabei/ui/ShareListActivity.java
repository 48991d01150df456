/*
 * Shows a bottom-anchored share sheet for a ShareInfo passed in the launching intent, with one row
 * each for WEIXIN_CIRCLE, WEIXIN, QZONE, QQ and COPAY. onCreate builds the views, then initData
 * reads the intent, gets the Weixin and Tencent share objects, attaches a listener per row, and
 * sets row texts and visibility from Preference. Each platform listener runs ShareUtil.checkShare,
 * fills in a missing url, and shares. It then reports the share, saves a ShareRecord and posts a
 * ShareEvent before closing. Tencent results come back through onActivityResult, which forwards
 * them to the Tencent object, and finish is overridden so each call to it plays the same exit
 * animation.
 */
package com.sina.wabei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.ShareEvent;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.model.SharePlatformControl;
import com.sina.wabei.model.ShareRecord;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.NetUtils;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.ShareEnum;
import com.sina.wabei.share.impl.TencentImpl;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.util.ShareHelper;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.Logger;
import com.sina.wabei.util.StringUtil;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.ShareUtil;

public class ShareListActivity extends MyActivity {
    @Id(id = R.id.tv_desc1)
    private TextView desc1;
    @Id(id = R.id.tv_desc2)
    private TextView desc2;
    @Id(id = R.id.tv_desc3)
    private TextView desc3;
    @Id(id = R.id.tv_desc4)
    private TextView desc4;
    @Id(id = R.id.ll_item1)
    private View ll_item1;
    @Id(id = R.id.ll_item2)
    private View ll_item2;
    @Id(id = R.id.ll_item3)
    private View ll_item3;
    @Id(id = R.id.ll_item4)
    private View ll_item4;

    /**
     * Comes from the intent extra "share_info" and may be null.
     */
    private ShareInfo mInfo;
    private WeixinImpl mWeixin;
    /**
     * Both share objects come from AuthorizeManager with app ids read from Preference; the Tencent
     * one also receives activity results.
     */
    private TencentImpl mTentctenQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        // Must run after setContentView so the @Id views exist, because initData uses them right
        // away.
        ViewHelper.init(this);
        // Full width and content height, and the next line pins the window to the bottom so it
        // sits like a sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent, no listeners, texts or visibility are set, including the cancel
        // button.
        if (intent != null) {
            findViewById(R.id.tv_cancel).setOnClickListener( v  -> finish());

            mTentctenQQ = (TencentImpl) AuthorizeManager.get().getInstance(this, TencentImpl.class, Preference.getString(59, "YOUR_QQ_APP_ID"));
            mWeixin = (WeixinImpl) AuthorizeManager.get().getInstance(this, WeixinImpl.class, Preference.getString(49, "YOUR_WEIXIN_APP_ID"));
            mInfo = intent.getParcelableExtra("share_info");

            // If mInfo is null, getShareListener returns null, so these rows get no click action.
            findViewById(R.id.ll_item1).setOnClickListener(getShareListener(ShareEnum.WEIXIN_CIRCLE, mInfo));
            findViewById(R.id.ll_item2).setOnClickListener(getShareListener(ShareEnum.WEIXIN, mInfo));
            findViewById(R.id.ll_item3).setOnClickListener(getShareListener(ShareEnum.QZONE, mInfo));
            findViewById(R.id.ll_item4).setOnClickListener(getShareListener(ShareEnum.QQ, mInfo));
            findViewById(R.id.ll_item5).setOnClickListener(getShareListener(ShareEnum.COPAY, mInfo));

            // Each description falls back to a string resource when Preference has no value under
            // that key.
            desc1.setText( Preference.getString(29, App.a(R.string.share_desc1)));
            desc2.setText( Preference.getString(52, App.a(R.string.share_desc2)));
            desc3.setText( Preference.getString(31, App.a(R.string.share_desc3)));
            desc4.setText( Preference.getString(53, App.a(R.string.share_desc4)));

            // Only a flag equal to 1 shows a row, and any other value hides it. A null parse
            // result leaves every row as the layout defines it. Item 5 is never hidden here.
            SharePlatformControl control = JsonUtils.fromJson(Preference.getString(55), SharePlatformControl.class);
            if ( control != null) {
                ll_item1.setVisibility( control.wx_pyq == 1 ? View.VISIBLE : View.GONE);
                ll_item2.setVisibility( control.wx == 1 ? View.VISIBLE : View.GONE);
                ll_item3.setVisibility( control.qq_zone == 1 ? View.VISIBLE : View.GONE);
                ll_item4.setVisibility( control.qq == 1 ? View.VISIBLE : View.GONE);
            }

            // Opens the strategy page in WebViewActivity under the about_us title.
            findViewById(R.id.tv_strategy).setOnClickListener(v -> WebViewActivity.toWebViewActivity(ShareListActivity.this, App.a(R.string.about_us), "http://www.share-host.example/user/startegy_wb"));
        }
    }


    /**
     * Branch codes are 1 for WEIXIN_CIRCLE, 2 for WEIXIN, 4 for QZONE and 5 for QQ.
     */
    private View.OnClickListener getShareListener(final ShareEnum shareEnum, final ShareInfo info) {
        if ( info == null) return null;
        // The lambdas below assign shareInfo.url, so they work on the object returned by clone()
        // rather than the one passed in.
        final ShareInfo shareInfo = (ShareInfo) info.clone();
        return v -> {
            switch (shareEnum) {
                case WEIXIN:
                    ShareHelper.loadThumb( shareInfo.thumb);
                    ShareUtil.checkShare(Preference.getInt(57, 0), 2, userInfo -> {
                        // A blank url is rebuilt with the same platform code (2) that is passed to
                        // ShareUtil.checkShare, share, ShareHelper.reportShare and ShareRecord; keep these codes
                        // matched per branch.
                        shareInfo.url = StringUtil.isEmpty(shareInfo.url) ? NetUtils.getShareArticleUrl(2, shareInfo.id, shareInfo.from)
                                : shareInfo.url;
                        mWeixin.share(ShareListActivity.this, 2, shareInfo, () -> {
                            ShareHelper.reportShare(shareInfo.id, 2, shareInfo.from, () -> {
                                BusProvider.post(new ShareEvent(shareInfo.id));
                                finish();
                            });
                         // The record is saved as soon as ShareHelper.reportShare is called, without waiting for its
                         // callback; only the event post and finish wait for it.
                         new ShareRecord(Long.valueOf(userInfo.userid), shareInfo.id, 2).save();
                        });
                    });
                    break;
                case WEIXIN_CIRCLE:
                    ShareHelper.loadThumb( shareInfo.thumb);
                    // Unlike WEIXIN, this check takes three Preference values plus the article id.
                    ShareUtil.checkShare(Preference.getInt(28, 0), Preference.getInt(35, 0), Preference.getInt(37, 0), shareInfo.id, 1, userInfo -> {
                        shareInfo.url = StringUtil.isEmpty(shareInfo.url) ? NetUtils.getShareArticleUrl(1, shareInfo.id, shareInfo.from)
                                : shareInfo.url;
                        mWeixin.share(ShareListActivity.this, 1, shareInfo, () -> {
                            ShareHelper.reportShare(shareInfo.id, 1, shareInfo.from, () -> {
                                BusProvider.post(new ShareEvent(shareInfo.id));
                                finish();
                            });
                            new ShareRecord(Long.valueOf(userInfo.userid), shareInfo.id, 1).save();
                        });
                    });
                    break;
                case QQ:
                    ShareUtil.checkShare(Preference.getInt(56, 0), 5, userInfo -> {
                        shareInfo.url = StringUtil.isEmpty(shareInfo.url) ? NetUtils.getShareArticleUrl(5, shareInfo.id, shareInfo.from) : shareInfo.url;
                        // Completion arrives through this listener rather than through share's
                        // last argument, which is null here, so the listener must be set before
                        // share runs.
                        mTentctenQQ.setAuthListener(new AuthListener() {
                            @Override
                            public void onComplete(Object t) {
                                // On success, the same report, record and event steps as in the
                                // Weixin branches run.
                                ShareHelper.reportShare(shareInfo.id, 5, shareInfo.from, () -> {
                                    BusProvider.post(new ShareEvent(shareInfo.id));
                                    finish();
                                });
                                new ShareRecord(Long.valueOf(userInfo.userid), shareInfo.id, 5).save();
                            }

                            @Override
                            public void onFail(boolean isCancel, Exception exception) {

                            }
                        });
                        mTentctenQQ.share(ShareListActivity.this, 5, shareInfo, null);
                    });
                    break;
                case QZONE:
                    ShareUtil.checkShare(Preference.getInt(30, 0), Preference.getInt(34, 0), Preference.getInt(36, 0), shareInfo.id, 4, userInfo -> {
                        shareInfo.url = StringUtil.isEmpty(shareInfo.url) ? NetUtils.getShareArticleUrl( 4, shareInfo.id, shareInfo.from)
                                : shareInfo.url;
                        // Replaces any listener left by an earlier QQ tap, since both Tencent
                        // branches share mTentctenQQ.
                        mTentctenQQ.setAuthListener(new AuthListener() {
                            @Override
                            public void onComplete(Object t) {
                                ShareHelper.reportShare(shareInfo.id, 4, shareInfo.from, () -> {
                                    BusProvider.post(new ShareEvent(shareInfo.id));
                               finish();
                                });
                               new ShareRecord(Long.valueOf(userInfo.userid), shareInfo.id, 4).save();
                            }

                            @Override
                            public void onFail(boolean isCancel, Exception exception) {

                            }
                        });
                        mTentctenQQ.share(ShareListActivity.this, 4, shareInfo, null);
                    });
                    break;
                case COPAY:
                    // Copies the link without a checkShare step or a report; copyLink also closes
                    // the sheet.
                    copyLink(StringUtil.isEmpty(shareInfo.url) ? NetUtils.getShareArticleUrl(4, shareInfo.id, shareInfo.from)
                            : shareInfo.url);
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * Puts url on the clipboard through the text ClipboardManager and shows copy_suc. An empty url
     * shows copy_error instead, and the activity finishes in both cases.
     */
    private void copyLink(String url) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if ( !StringUtil.isEmpty(url)) {
            cmb.setText(url);
            ToastUtil.showSuccess( App.a(R.string.copy_suc));
        } else {
            ToastUtil.showSuccess( App.a(R.string.copy_error));
        }

        finish();
    }

    // A touch outside the dialog-styled window closes it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from touch handling are logged and the event is reported as not consumed.
        try {
            switch (event.getAction()) {
                // Only a press starting outside closes the sheet; moves and releases pass to the
                // default handling.
                case MotionEvent.ACTION_DOWN:
                    if (isOutOfBounds(this, event)) {
                        finish();
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return false;
        }

    }


    /**
     * Touch coordinates are relative to the window, so points left of or above it are negative,
     * and slop widens the bounds. With slop 8 and a 1080-wide decor view, x = 1090 is out and x =
     * 1085 is in.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Tencent share results arrive here and must be forwarded for the AuthListener set in
        // getShareListener to fire. The sheet closes after any result, whatever its request code.
        if ( mTentctenQQ != null) {
            mTentctenQQ.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    /**
     * Finish the activity, and set the animation.
     *
     * @see Activity#finish()
     * @see #overridePendingTransition(int, int)
     */
    @Override
    public void finish() {
        // The transition is overridden right after finish so that pop_out replaces the default
        // exit animation.
        super.finish();
        overridePendingTransition(R.anim.anim_not_change, R.anim.pop_out);
    }
}
