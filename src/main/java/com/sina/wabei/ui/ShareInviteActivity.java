/*
 * Shows a bottom sheet of share targets and shares an invite link to the one the user taps.
 * onCreate makes the window full width, sized to its content and pinned to the bottom. initData
 * then reads the ShareInfo and flags from the intent and builds a hide list, either from stored
 * control JSON or from a string-array resource id. Each ShareEnum constant that is not hidden
 * becomes a row in the platform strip or the universal strip. Tapping a row fetches the user info,
 * builds a per-platform invite URL, shares a cloned ShareInfo and, when shareArticle is true,
 * reports the share, posts a ShareEvent and closes. Copying, touching outside the window, pressing
 * back and any activity result also call finish, which applies the exit animation.
 */
package com.sina.wabei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.ShareEvent;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.model.SharePlatformControl;
import com.sina.wabei.model.ShareViewItem;
import com.sina.wabei.model.UserInfo;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareInviteActivity extends MyActivity {
    @Id(id = R.id.ll_platform_share)
    private LinearLayout mPlatformShare;

    @Id(id = R.id.ll_universal_share)
    private LinearLayout mUniversalShare;

    @Id(id = R.id.line)
    private View line;


    /**
     * SDK wrappers come from AuthorizeManager using app ids stored under Preference keys 59 and
     * 64. They stay null until initData runs with a non-null intent, which is why onActivityResult
     * checks mTentctenQQ.
     */
    private TencentImpl mTentctenQQ;
    private WeixinImpl mWeixin;

    /**
     * When the "share_info" extra is absent this is null, getShare returns null listeners, and the
     * rows show but do nothing on tap.
     */
    private ShareInfo mInfo;
    /**
     * Defaults to true. When false, a finished share is neither reported nor followed by finish,
     * so the sheet stays open.
     */
    boolean shareArticle;
    /**
     * String-array resource id listing display names to hide. It is consulted only when no control
     * JSON parses. The default of -1 hides nothing.
     */
    private int hideArrayStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ViewHelper.init(this);
        Window window = this.getWindow();
        //设置dialog的分两种：充满手机和自己适配内容
        window.setLayout(-1, -2);//-1表示充满手机，另有一个值是-2表示自己适配内容
        window.setGravity(Gravity.BOTTOM);//让Activity从底部弹出来
        initData();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The cancel button is wired only inside the intent check, along with everything else
            // in the sheet.
            findViewById(R.id.tv_cancel).setOnClickListener((view) -> finish());
            mTentctenQQ = (TencentImpl) AuthorizeManager.get()
                    .getInstance(this, TencentImpl.class, Preference.getString(59, "YOUR_QQ_APP_ID"));

            mWeixin = (WeixinImpl) AuthorizeManager.get()
                    .getInstance(this, WeixinImpl.class, Preference.getString(64, "YOUR_WEIXIN_APP_ID"));

            mInfo = intent.getParcelableExtra("share_info");
            shareArticle = intent.getBooleanExtra("isArticle", true);
            hideArrayStr = intent.getIntExtra("hideArrayStr", -1);

            ArrayList<ShareViewItem> mPlatformViews = new ArrayList<>();
            ArrayList<ShareViewItem> mUniversalViews = new ArrayList<>();
            String control = Preference.getString(54);
            // If key 54 yields no parsed model, the resource-array fallback below decides what is
            // hidden.
            SharePlatformControl controlModel = JsonUtils.fromJson(control, SharePlatformControl.class);
            List<String> hideShare;
            if (controlModel != null) {
                hideShare = getHideItems(controlModel);
            } else {
                hideShare = getHideItems(hideArrayStr);
            }
            // Enum declaration order sets the row order. Hiding compares display names from
            // getName, while setEnumName stores name() so getShare can later call valueOf.
            for (ShareEnum shareEnum : ShareEnum.class.getEnumConstants()) {
                ShareViewItem viewItem = new ShareViewItem();
                viewItem.setIconRes(shareEnum.getIconRes());
                viewItem.setShareItem(shareEnum.getName());
                viewItem.setEnumName(shareEnum.name());
                if (!hideShare.contains(shareEnum.getName())) {
                    if (shareEnum.isPlatform()) {
                        mPlatformViews.add(viewItem);
                    } else {
                        mUniversalViews.add(viewItem);
                    }
                }
            }
            // The platform strip is filled even when its list is empty. Only the universal strip
            // and its divider are hidden when they have no rows.
            initView(mPlatformShare, mPlatformViews);
            if (mUniversalViews.size() > 0) {
                initView(mUniversalShare, mUniversalViews);
                line.setVisibility(View.VISIBLE);
                mUniversalShare.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
                mUniversalShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A flag equal to 0 hides that platform, and any other value shows it. For example, qq=0,
     * wx=1, qq_zone=1, wx_pyq=1 gives a list holding only QQ's name. Constants outside these four
     * are never hidden on this path.
     */
    private ArrayList<String> getHideItems(SharePlatformControl model) {
        ArrayList<String> hides = new ArrayList<>();
        if (model.qq == 0) {
            hides.add(ShareEnum.QQ.getName());
        }
        if (model.qq_zone == 0) {
            hides.add(ShareEnum.QZONE.getName());
        }
        if (model.wx == 0) {
            hides.add(ShareEnum.WEIXIN.getName());
        }
        if (model.wx_pyq == 0) {
            hides.add(ShareEnum.WEIXIN_CIRCLE.getName());
        }
        return hides;
    }

    private void initView(LinearLayout layout, ArrayList<ShareViewItem> viewItems) {
        for (ShareViewItem viewItem : viewItems) {
            // The row is inflated with attachToRoot false so its layout params come from the
            // parent, then it is attached explicitly by addView below.
            View shareItem = LayoutInflater.from(ShareInviteActivity.this).inflate(R.layout.item_share, layout, false);
            ViewHolder holder = new ViewHolder();
            ViewHelper.init(holder, shareItem, false);
            // A null item still adds an empty, unclickable row.
            if (viewItem != null) {
                holder.imageview.setImageResource(viewItem.getIconRes());
                holder.title.setText(viewItem.getShareItem());
                holder.shareItem.setOnClickListener(getShare(viewItem.getEnumName(), mInfo));
            }
            layout.addView(shareItem);
        }
    }

    private View.OnClickListener getShare(final String EnumName, final ShareInfo mInfo) {
        if (mInfo == null) return null;
        // Each row gets its own clone, made once while the sheet is built, so setting info.url on
        // a tap never changes mInfo. Repeated taps on the same row overwrite the same clone's url.
        final ShareInfo info = (ShareInfo) mInfo.clone();
        // The switch runs inside the asynchronous getUserInfo callback because every invite URL
        // needs userInfo.userid.
        return v -> App.getUserInfo(response -> {
            final UserInfo userInfo = (UserInfo) response;
            // valueOf matches the stored constant name. A constant with no case below does nothing
            // on tap.
            switch (ShareEnum.valueOf(EnumName)) {
                case COPAY:
                    // Copy uses platform number 7 and reports nothing. copyLink closes the sheet
                    // itself.
                    String copyLink = NetUtils.getInviteFriendUrl(7, userInfo.userid);
                    copyLink(copyLink);
                    break;
                case WEIXIN:
                    // The same number goes to getInviteFriendUrl, share and ShareHelper.reportShare for one
                    // platform. Keep all three in step when adding or changing a platform.
                    info.url = NetUtils.getInviteFriendUrl(2, userInfo.userid);
                    // Weixin takes its completion callback directly as the last argument, whereas
                    // the QQ cases below pass null and use setAuthListener instead.
                    mWeixin.share(ShareInviteActivity.this, 2, info, () -> {
                        if (shareArticle) {

                            ShareHelper.reportShare(info.id, 2,info.from, () -> {
                                BusProvider.post(new ShareEvent(info.id));
                                finish();
                            });
                        }
                    });

                    break;
                case WEIXIN_CIRCLE:
                    info.url = NetUtils.getInviteFriendUrl(1, userInfo.userid);
                    mWeixin.share(ShareInviteActivity.this, 1, info, () -> {
                        if (shareArticle) {
                            ShareHelper.reportShare(info.id, 1, info.from, () -> {
                                BusProvider.post(new ShareEvent(info.id));
                                finish();
                            });
                        }
                    });
                    break;
                case QQ:
                    info.url = NetUtils.getInviteFriendUrl(5, userInfo.userid);
                    // The listener must be set before share, because this share call passes a null
                    // callback and completion comes through the listener. onFail does nothing, so
                    // no report is made.
                    mTentctenQQ.setAuthListener(new AuthListener() {
                        @Override
                        public void onComplete(Object response) {
                            if (shareArticle) {
                                ShareHelper.reportShare(info.id, 5, info.from, () -> {
                                    BusProvider.post(new ShareEvent(info.id));
                                    finish();
                                });
                            }
                        }

                        @Override
                        public void onFail(boolean isCanceled, Exception e) {

                        }
                    });
                    mTentctenQQ.share(ShareInviteActivity.this, 5, info, null);
                    break;
                case QZONE:
                    // Same flow as QQ with platform number 4 for URL, share and report.
                    info.url = NetUtils.getInviteFriendUrl(4, userInfo.userid);
                    mTentctenQQ.setAuthListener(new AuthListener() {
                        @Override
                        public void onComplete(Object response) {
                            if (shareArticle) {
                                ShareHelper.reportShare(info.id, 4, info.from, () -> {
                                    BusProvider.post(new ShareEvent(info.id));
                                    finish();
                                });
                            }
                        }

                        @Override
                        public void onFail(boolean isCanceled, Exception e) {

                        }
                    });
                    mTentctenQQ.share(ShareInviteActivity.this, 4, info, null);
                    break;
            }

        });
    }

    private ArrayList<String> getHideItems(int hideArrayStr) {
        ArrayList<String> items = new ArrayList<>();
        // Zero or negative ids, including the default -1, return an empty list without touching
        // resources.
        if (hideArrayStr <= 0) return items;
        List<String> stringArray = null;
        try {
            // The resource strings are compared against ShareEnum display names, so they must
            // match getName exactly to hide anything.
            stringArray = Arrays.asList(getResources().getStringArray(hideArrayStr));
        } catch (Exception e) {
            // an unknown resource id simply hides nothing
        }
        if (stringArray != null && !stringArray.isEmpty()) {
            items.addAll(stringArray);
        }
        return items;
    }

    private void copyLink(String url) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied only when StringUtil.isEmpty(url) is false. The sheet closes either way.
        if (!StringUtil.isEmpty(url)) {
            clip.setText(url);
            ToastUtil.showSuccess(App.a(R.string.copy_suc));
        } else {
            ToastUtil.showSuccess(App.a(R.string.copy_error));
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isOutOfBounds(this, event)) {
                    finish();
                    return true;
                }
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return false;
    }

    /**
     * Coordinates are relative to the window, and the touch slop widens the bounds on every side.
     * For example, with width 1080 and slop 16, x=1100 is outside and x=1090 is inside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the QQ wrapper whatever the requestCode, and the sheet then
        // closes.
        if (mTentctenQQ != null)
            mTentctenQQ.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path funnels through here, so the sheet always leaves with the pop_out
        // animation while the screen beneath stays still.
        overridePendingTransition(R.anim.anim_not_change, R.anim.pop_out);
    }

    public class ViewHolder {
        @Id(id = R.id.iv_share_img)
        ImageView imageview;
        @Id(id = R.id.tv_share_title)
        TextView title;
        @Id(id = R.id.ll_share_item)
        LinearLayout shareItem;

        @Id(id = R.id.line)
        private View view;
    }
}
