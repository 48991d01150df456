/*
 * Shows a task's content, either as text or as a remote image, and builds a row of share buttons
 * from the task's platform list. onCreate builds shareInfo from the task's share block and fetches
 * the WeChat and QQ handlers. It then calls initContent and initSharePlatform, in that order. The
 * image loader later swaps shareInfo.thumb for a cached file path. When a WeChat share reports
 * success, or the QQ auth listener reaches onComplete, shareCallBack reports the share to the
 * server; on a server success it posts a ShareEvent and closes the activity. QQ results reach that
 * listener through onActivityResult.
 */
package com.sina.wabei.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.ShareEvent;
import com.sina.wabei.model.HighPriceTask;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.model.SharePlatform;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.impl.TencentImpl;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.ui.dialog.SavePicDialog;
import com.sina.wabei.util.ShareHelper;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.DensityUtil;
import com.sina.wabei.util.ImageCache;
import com.sina.wabei.util.ImageLoaderUtil;
import com.sina.wabei.widget.CenterTextView;
import com.sina.wabei.widget.DivideLinearLayout;
import com.sina.wabei.widget.TitleBar;

import java.util.ArrayList;
import java.util.Map;

@TitleBarActivity.ToolBar(title = R.string.share_detail)
public class ShareAdvertorialActivity extends TitleBarActivity{

    /**
     * Stays null when the task has no share block. Each platform lambda below captures this same
     * object, so a thumb set later by the image loader is seen by any share made after it.
     */
    ShareInfo shareInfo;

    /**
     * Both handlers come from AuthorizeManager in onCreate and are used only by the click
     * listeners built in initSharePlatform.
     */
    private TencentImpl mTentctenQQ;
    private WeixinImpl mWeixin;

    private static final String HIGH_PRICE_TASK = "highPriceTask";

    /**
     * Passes the task as a parcelable extra; onCreate reads it back under the same key and
     * dereferences it without a null check, so callers must pass a non-null task.
     */
    public static void go(Activity activity, HighPriceTask highPriceTask) {
        Intent intent = new Intent(activity, ShareAdvertorialActivity.class);
        intent.putExtra(HIGH_PRICE_TASK,highPriceTask);
        activity.startActivity(intent);
    }

    @Id(id = R.id.iv_share_txt)
    private TextView mShareTxt;

    @Id(id = R.id.iv_share_img)
    ImageView mShareImg;

    @Id(id = R.id.sc_img)
    private ScrollView sc_img;

    @Id(id = R.id.ll_menu1)
    private DivideLinearLayout ll_menu1;
    @Id(id = R.id.ll_menu2)
    private LinearLayout ll_menu2;

    /**
     * Path returned by ImageCache.save for the last loaded image; it is also copied into
     * shareInfo.thumb.
     */
    String save2Cache;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_advertorial);
        // Runs after setContentView and before any @Id field is touched, since initContent and
        // initSharePlatform use those fields.
        ViewHelper.init(this);
        TitleBar tb = getTitleBar();
        tb.setDivideGravity(TitleBar.DIVIDE_BOTTOM);
        tb.setDivideColor(App.getColor(R.color.red));
        HighPriceTask highPriceTask = getIntent().getParcelableExtra(HIGH_PRICE_TASK);
        if (highPriceTask.share!=null){
            // For content_type 1 (text) the share thumb is share.thumb; otherwise it is content,
            // which for type 2 is the image URL loaded in initContent.
            shareInfo = new ShareInfo(highPriceTask.share.url,
                    highPriceTask.share.title,
                    highPriceTask.content_type == 1?highPriceTask.share.thumb:highPriceTask.content,
                    highPriceTask.share.description);
        }
        // App ids are read from Preference under keys 59 and 62, falling back to the given strings
        // when unset.
        mTentctenQQ = (TencentImpl) AuthorizeManager.get().getInstance(this,
                TencentImpl.class, Preference.getString(59, "YOUR_QQ_APP_ID"));
        mWeixin = (WeixinImpl) AuthorizeManager.get().getInstance(this,
                WeixinImpl.class, Preference.getString(62, "YOUR_WEIXIN_APP_ID"));
        // The image load in initContent is asynchronous, so initSharePlatform runs while a type-2
        // thumb is still the URL; the cached path only replaces it in onLoadingComplete.
        initContent(highPriceTask);
        initSharePlatform(this, highPriceTask, shareInfo);
    }


    /**
     * Type 1 shows the text and hides the image scroller, type 2 does the reverse. Any other type
     * leaves visibility as the layout defines it and sets no content.
     */
    private void initContent(HighPriceTask highPriceTask) {

        if (highPriceTask.content_type == 1){
            mShareTxt.setVisibility(View.VISIBLE);
            sc_img.setVisibility(View.GONE);
            mShareTxt.setText(highPriceTask.content);
        }else if (highPriceTask.content_type == 2){
            mShareTxt.setVisibility(View.GONE);
            sc_img.setVisibility(View.VISIBLE);
            // Sizes the image to the 640x780 aspect at full screen width before loading, so the
            // placeholder and the bitmap take the same space.
            setImageItemSize(mShareImg, BIG_WIDTH, BIG_HEIGHT, 1f);
            ImageLoaderUtil.get(); // sets Universal Image Loader up on first use
            ImageLoader.getInstance().loadImage(highPriceTask.content, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String uri, View view) {
                    mShareImg.setImageDrawable(getResources().getDrawable(
                            R.drawable.img_default));
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    mShareImg.setImageDrawable(getResources().getDrawable(
                            R.drawable.img_default));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                    if (loadedImage != null) {
                        mShareImg.setImageBitmap(loadedImage);
                        // The cache key is the current time in milliseconds, so each completed
                        // load is saved as a new entry.
                        save2Cache =  ImageCache.save(ShareAdvertorialActivity.this, String.valueOf(System.currentTimeMillis()), loadedImage);
                        if (null != shareInfo) {
                            shareInfo.thumb = save2Cache;
                        }
                    } else {
                        mShareImg.setImageDrawable(getResources().getDrawable(
                                R.drawable.img_default));
                    }

                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                }
            });
            // Tapping the image opens the save dialog with the original URL, not the cached path.
            mShareImg.setOnClickListener(v-> new SavePicDialog(this, highPriceTask.content).show());
        }

    }

    public final static float BIG_HEIGHT = 780;
    public final static float BIG_WIDTH = 640;

    /**
     * Width is screen width times zoomRate, and height keeps the default aspect. Example: a
     * 1080-pixel screen with 640x780 and zoom 1 gives rate 1.6875, width (int)(1080.5) = 1080,
     * height (int)(1316.25 + 0.5) = 1316. The params are changed in place, hence the
     * requestLayout.
     */
    public void setImageItemSize(ImageView imageView, float defaultWidth, float defaultHeight, float zoomRate) {

        int width = App.screenWidth;//屏幕宽度
        float rate = (float) width / (float) defaultWidth;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) (App.screenWidth * zoomRate + 0.5f);
        params.height = (int) (rate * defaultHeight * zoomRate + 0.5f);
        imageView.requestLayout();
    }



    /**
     * With no platforms, the whole menu is hidden. Otherwise each platform gets a CenterTextView,
     * but only ids 1, 2, 4 and 5 set an icon, and a view without one is never added. Status 1
     * means already shared: the pressed icon, no click listener and the "已分享" label.
     */
    private void initSharePlatform(Activity activity, @NonNull HighPriceTask task, ShareInfo info) {
        ArrayList<SharePlatform> sharePlatforms = task.share_list;
        if (sharePlatforms == null || sharePlatforms.size() <= 0) {
            ll_menu2.setVisibility(View.GONE);
            return;
        }
        ll_menu2.setVisibility(View.VISIBLE);
        // Clears buttons from any earlier call so platforms are not added twice.
        ll_menu1.removeAllViews();
        for (SharePlatform platform : sharePlatforms) {
            int id = platform.getId();
            CenterTextView view = new CenterTextView(activity);
            int iconRes = -1;
            String icontext = "";
            switch (id) {
                // Platform 1 shares through WeChat with mode 6 for image content and 1 otherwise,
                // then reports platform id 1. The text label is only set for image content.
                case 1:
                    ShareHelper.loadThumb(null!=info?info.thumb:"");
                    if (platform.getStatus() == 1){
                        iconRes = R.drawable.share_pzy_icon_task_press;
                    }else {
                        iconRes = R.drawable.share_pzy_task_icon;
                        if (task.content_type == 2){
                            // The WeChat success callback reports the share first. The event is
                            // posted and the activity finished only if the server call succeeds.
                            view.setOnClickListener(v -> mWeixin.share(this, 6, info, () -> shareCallBack(task.id, 1, () -> {
                                BusProvider.post(new ShareEvent(info.id));
                                finish();
                            })));
                        }else {
                            view.setOnClickListener(v -> mWeixin.share(this, 1, info, () -> shareCallBack(task.id, 1, () -> {
                                BusProvider.post(new ShareEvent(info.id));
                                finish();
                            })));
                        }
                    }

                    if (task.content_type == 2){
                        icontext = "朋友圈";
                    }
                    break;
                // QQ shares pass a null callback and instead set the handler's single auth
                // listener at click time, so the latest click's listener receives the result
                // forwarded by onActivityResult.
                case 4:
                    if (platform.getStatus() == 1){
                        iconRes = R.drawable.share_qzone_icon_task_press;
                    }else {
                        iconRes = R.drawable.share_qzone_task_icon;
                        view.setOnClickListener(v -> {
                            mTentctenQQ.setAuthListener(new AuthListener() {
                                @Override
                                public void onComplete(Object o) {
                                    shareCallBack(task.id, 4, () -> {
                                        BusProvider.post(new ShareEvent(info.id));
                                        ShareAdvertorialActivity.this.finish();
                                    });
                                }

                                @Override
                                public void onFail(boolean isExceptionErr, Exception e) {
                                    ToastUtil.show(App.a(R.string.share_failed, new Object[0]));
                                }
                            });
                            mTentctenQQ.share(activity, 4, info, null);
                        });
                    }

                    if (task.content_type == 2){
                        icontext = "QQ空间";
                    }
                    break;
                // Same flow as platform 4, with share mode 5 and platform id 5 sent to the server.
                case 5:
                    if (platform.getStatus() == 1){
                        iconRes = R.drawable.share_qq_icon_task_press;
                    }else {
                        iconRes = R.drawable.share_qq_task_icon;
                        view.setOnClickListener(v -> {
                            mTentctenQQ.setAuthListener(new AuthListener() {
                                @Override
                                public void onComplete(Object o) {
                                    shareCallBack(task.id, 5, () -> {
                                        BusProvider.post(new ShareEvent(info.id));
                                        ShareAdvertorialActivity.this.finish();
                                    });
                                }

                                @Override
                                public void onFail(boolean isExceptionErr, Exception e) {
                                    ToastUtil.show(App.a(R.string.share_failed, new Object[0]));
                                }
                            });
                            mTentctenQQ.share(activity, 5, info, null);
                        });
                    }

                    if (task.content_type == 2){
                        icontext = "QQ";
                    }
                    break;
                // Platform 2 shares through WeChat with mode 2 for both content types.
                case 2:
                    ShareHelper.loadThumb(null!=info?info.thumb:"");
                    if (platform.getStatus() == 1){
                        iconRes = R.drawable.share_weichat_icon_task_press;
                    }else {
                        iconRes = R.drawable.share_weichat_task_icon;
                        view.setOnClickListener(v -> mWeixin.share(this, 2, info, () -> shareCallBack(task.id, 2, () -> {
                            BusProvider.post(new ShareEvent(info.id));
                            finish();
                        })));
                    }

                    if (task.content_type == 2){
                        icontext = "微信好友";
                    }
                    break;
                default:
                    break;
            }
            // A task without a share block has nothing to send, so an open platform only reports
            // the share as failed.
            if (info == null && view.hasOnClickListeners()) {
                view.setOnClickListener(v -> ToastUtil.show(App.a(R.string.share_failed, new Object[0])));
            }
            String iconText = icontext;
            int textColor = activity.getResources().getColor(R.color.zhonghui_color);
            // An unparseable money string leaves money at 0.
            double money = 0;
            try {
                money = Double.parseDouble(platform.getMoney());
            } catch (NumberFormatException e) {
            }
            if (platform.getStatus() == 1) {
                iconText = "已分享";
                textColor = activity.getResources().getColor(R.color.zhonghui_color);
            } else {
                // Only text tasks override the label with money. Example: "1.5" gives red "+1.5元",
                // "0" gives "爱心分享". A negative amount keeps the switch label, which is empty for
                // text tasks. Image tasks always keep the platform name from the switch.
                if(task.content_type == 1) {
                    if (money > 0) {
                        textColor = activity.getResources().getColor(R.color.holo_red_light);
                        iconText = String.valueOf("+" + money + "元");
                    } else if (money == 0) {
                        iconText = "爱心分享";
                    }
                }
            }
            view.setText(iconText);
            view.setTextColor(textColor);
            if (iconRes != -1) {
                // Zero width with weight 1 splits the row equally among the added buttons; -2 is
                // wrap_content height.
                view.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
                view.setSizeMode(2);
                view.setDrawableMode(1);
                view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                view.setCompoundDrawablePadding(16);
                view.setCenter(true);
                // Padding and the 44dp icon size are converted from dp so buttons look alike
                // across screen densities.
                int padding = DensityUtil.dip2px(activity, 16);
                view.setPadding(padding, padding, padding, padding);
                view.setDrawableHeight(DensityUtil.dip2px(activity, 44));
                view.setDrawableWidth(DensityUtil.dip2px(activity, 44));
                view.setTextSize(12);
                ll_menu1.addView(view);
            }
        }
    }

    /**
     * Forwarding to the QQ handler is what lets its auth listener fire after a QQ or Qzone share
     * returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTentctenQQ != null) {
            mTentctenQQ.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Sends "back_task" with the task id and platform id. On success it reads "score" from the
     * response map: a positive score shows a reward toast with the score appended, otherwise a
     * plain success toast, and then it runs runnable. On failure it only shows a toast, so
     * runnable never runs and the activity stays open.
     */
    final void shareCallBack(String taskId, int shareId, Runnable runnable) {
        // Without App.getUser() no request is sent and the runnable never runs, so a share on this path
        // does not finish the activity.
        if (null == App.getUser())  return;

        RxHttp.callParams(null, "back_task",
                (Object res) -> {
                    Map<String, String> map = (Map<String, String>) res;
                    int score = JsonUtils.toInt(map.get("score"));
                    if (score > 0) {
                        ToastUtil.showReward(App.a(R.string.share_score_suc, new Object[0]) + score);
                    } else {
                        ToastUtil.showSuccess(App.a(R.string.share_success, new Object[0]));
                    }
                    if(runnable != null) {
                        runnable.run();
                    }
                }, (boolean isException, HttpException e) -> ToastUtil.show(App.a(R.string.share_failed, new Object[0])),
                taskId, shareId);
    }
}
