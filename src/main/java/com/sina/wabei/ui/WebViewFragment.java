/*
 * Shows a web page in a BridgeWebView inside a title-bar fragment, and registers JavaScript bridge
 * handlers that let the page copy text, open links, download apps, share to Weixin and QQ targets,
 * and open a QQ group. newInstance packs the back flags, title and URL into the arguments, and
 * onCreate reads them back. onActivityCreated then sets up the title bar, share clients, web view
 * clients and handlers, and only then loads the URL. Title updates from the page overwrite mTitle,
 * which the resume and pause analytics use as the page name.
 */
package com.sina.wabei.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.download.AppDownloader;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.preference.a.PageInfo;
import com.sina.wabei.preference.preference.ConfigManager;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.NetUtils;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.impl.TencentImpl;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.ui.dialog.FollowDialog;
import com.sina.wabei.util.ShareHelper;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.MainThread;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.ShareUtil;
import com.sina.wabei.util.WebViewUtil;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

import rx.functions.Action1;

public class WebViewFragment extends TitleBarFragment {

    @Id(id = R.id.pb_progress)
    ProgressBar mProgressBar;

    @Id(id = R.id.webview)
    private BridgeWebView mWebView;

    @Id(id = R.id.fv_frame)
    FrameView mFrameView;

    /**
     * Starts as the argument title and is replaced by every title the page reports, so later
     * analytics calls use the latest page title.
     */
    String mTitle;
    private String mUrl;
    /**
     * Becomes true the first time progress passes 30, so the frame container is revealed only once
     * per fragment instance.
     */
    boolean isInit;

    private boolean showBack;
    /**
     * 要不要webview的后退
     */
    private boolean isWebBack;

    /**
     * Both are created in onActivityCreated, and the share handlers rely on that method having run
     * first.
     */
    private WeixinImpl mWeixin;
    private TencentImpl mTentctenQQ;

    /**
     * These Bundle keys are shared by newInstance and onCreate. Note that "show" holds isWebBack
     * and "back" holds showBack, so both sides must keep this mapping.
     */
    private static final String PARAMS1 = "back";
    private static final String PARAMS2 = "show";
    private static final String PARAMS3 = "title";
    private static final String PARAMS4 = "url";

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, both flags stay false and mTitle and mUrl stay null, so the title bar
        // gets no back icon.
        if (null != args) {
            showBack = args.getBoolean(PARAMS1);
            isWebBack = args.getBoolean(PARAMS2);
            mTitle = args.getString(PARAMS3);
            mUrl = args.getString(PARAMS4);
        }
    }

    /**
     * 创建Fragment
     *
     * @param showBack 要不要返回键，如果有，会回到上一个Activity
     * @param isWebBack 要不要webview的返回键，如果有，会点击返回webview的内容，再按才会返回上一个Activity
     * @param title 标题
     * @param url 网页url
     */
    public static Fragment newInstance(boolean showBack, boolean isWebBack, String title, String url) {
        Fragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAMS1, showBack);
        args.putBoolean(PARAMS2, isWebBack);
        args.putString(PARAMS3, title);
        args.putString(PARAMS4, url);
        f.setArguments(args);
        return f;
    }

    /**
     * Turns the title-bar back on and web-history back off, so the back listener always finishes
     * the activity.
     */
    public static Fragment newInstance(String title, String url) {
        return newInstance(true, false, title, url);
    }

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewHelper.init must bind the @Id fields on this layout before onActivityCreated uses
        // them.
        View layout = inflater.inflate(R.layout.fragment_webview, container, false);
        ViewHelper.init(this, layout);
        return layout;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TitleBar titleBar = getTitleBar();
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }

        // Two listeners are set here. The one given to setOnBackListener walks web history first
        // when isWebBack is true. The title bar's own button always finishes the activity. For
        // example, with isWebBack true and one earlier page, the first back goes to that page and
        // the next one finishes the activity.
        if (showBack) {
            // isWebBack 时显示关闭图标，返回时优先回退网页历史，否则关闭页面
            titleBar.setIcon(isWebBack ? R.drawable.abc_ic_clear_mtrl_alpha : R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setOnBackListener(() -> {
                if (isWebBack && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    getActivity().finish();
                }
            });
            // 不管有没有浏览历史，都返回
            titleBar.setBackListener(v -> getActivity().finish());
        } else {
            // -1 is passed as the icon id when no back control is wanted.
            titleBar.setIcon(-1);
        }

        // Taken before loading starts, so onProgressChanged can measure how long the first
        // progress took.
        final long start = System.currentTimeMillis();

        // Each client comes from AuthorizeManager, keyed by its class and an app id read from
        // Preference, with a fallback string.
        mTentctenQQ = (TencentImpl) AuthorizeManager.get().getInstance(getActivity(), TencentImpl.class,
                                                                       Preference.getString(59, "QQ_APP_ID_PLACEHOLDER"));
        mWeixin = (WeixinImpl) AuthorizeManager.get().getInstance(getActivity(), WeixinImpl.class,
                                                                  Preference.getString(49, "WEIXIN_APP_ID_PLACEHOLDER"));

        WebViewUtil.init(mWebView);
        WebViewUtil.init(getActivity(), mWebView);

        // Returning true consumes every long click, so the web view's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(view -> true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Assigning inside the call keeps mTitle equal to what the title bar shows.
                setTitle(mTitle = title);
            }

            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // If progress first passes 30 at 800 ms after start, the container is shown with
                // setContainerShown(true). If it does so at 300 ms, it is shown at once with
                // setContainerShownNow(true).
                if (!isInit && newProgress > 30) {
                    isInit = true;
                    if (System.currentTimeMillis() - start > 500) {
                        mFrameView.setContainerShown(true);
                    } else {
                        mFrameView.setContainerShownNow(true);
                    }
                }
                if (100 == newProgress) {
                    // Above API 11 the bar fades to alpha 0 over 300 ms and keeps its layout
                    // space. On older levels it is removed with GONE.
                    if (Build.VERSION.SDK_INT > 11) {
                        ViewCompat.animate(mProgressBar).alpha(0).setDuration(300);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Every handler is registered before loadUrl, so page scripts can call them by name as
        // soon as the page runs. None of the handlers here uses the callback.
        mWebView.registerHandler("copyText", (data, callback) -> {
            if (!TextUtils.isEmpty(data)) {
                ShareUtil.copy(data);
            }
        });
        mWebView.registerHandler("inviteQQ", (data, callback) -> {
            if (!TextUtils.isEmpty(data)) {
                joinQQGroup(data);
            }
        });
        mWebView.registerHandler("openSourceUrl", (data, callback) -> {
            // The data must be JSON with a "url" value starting with "http", which also matches
            // https. That URL opens in a new WebViewActivity with both back flags true and no
            // title; anything else is ignored.
            Map<String, String> params = JsonUtils.toMap(data);
            if (null != params) {
                String url = params.get("url");
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    WebViewActivity.toWebViewActivity(getActivity(), true, true, null, url);
                }
            }
        });
        mWebView.registerHandler("downloadApp", (data, callback) -> {
            if (data != null) {
                SpreadApp app = JsonUtils.fromJson(data, SpreadApp.class);
                if (null != app && !TextUtils.isEmpty(app.url)) {
                    // The app is tagged with from = 4 before downloading. The toast appears only
                    // on Wi-Fi, and the click report also passes 4 together with the app id.
                    app.from = 4;
                    if (RxHttp.isWIFI(App.getContext())) {
                        ToastUtil.show(App.a(R.string.download_app, app.title));
                    }
                    AppDownloader.download(getActivity(), app);
                    ShareUtil.reportClick(4, "click", 1, app.id);
                }
            }
        });
        mWebView.registerHandler("shareWxf", (data, callback) -> {
            ShareInfo s = getShareInfo(data);
            if (null != s) {
                // For the type-1 share, when no cached file exists for the thumb yet, RxHttp.down
                // is asked to fetch it into that file before mWeixin.share is called.
                String shareUrl = s.thumb;
                if (!TextUtils.isEmpty(shareUrl)) {
                    File cacheImg = NetUtils.getShareImage(shareUrl);
                    if (!cacheImg.exists()) {
                        RxHttp.down(cacheImg, shareUrl, null);
                    }
                }
                mWeixin.share(getActivity(), 1, s, null);
            }
        });
        mWebView.registerHandler("shareWxhy", (data, callback) -> {
            ShareInfo s = getShareInfo(data);
            if (null != s) {
                mWeixin.share(getActivity(), 2, s, null);
            }
        });
        mWebView.registerHandler("shareQzone", (data, callback) -> {
            ShareInfo s = getShareInfo(data);
            if (null != s) {
                // The auth listener is replaced on each call, so the toast reflects the share
                // started most recently; completion does nothing. This handler shares with type 4
                // and shareQhy with type 5.
                mTentctenQQ.setAuthListener(new AuthListener() {

                    @Override
                    public void onComplete(Object result) {
                    }

                    @Override
                    public void onFail(boolean canceled, Exception e) {
                        ToastUtil.show(R.string.share_fail);
                    }
                });
                mTentctenQQ.share(getActivity(), 4, s, null);
            }
        });
        mWebView.registerHandler("shareQhy", (data, callback) -> {
            ShareInfo s = getShareInfo(data);
            if (null != s) {
                mTentctenQQ.setAuthListener(new AuthListener() {

                    @Override
                    public void onComplete(Object result) {
                    }

                    @Override
                    public void onFail(boolean canceled, Exception e) {
                        ToastUtil.show(R.string.share_fail);
                    }
                });
                mTentctenQQ.share(getActivity(), 5, s, null);
            }
        });
        mWebView.registerHandler("copyTextAndToWx", (data, callback) -> {
            if (!TextUtils.isEmpty(data)) {
                ShareUtil.copy(data);
            }
            // The follow dialog opens even when data is empty and nothing was copied.
            new FollowDialog(getActivity()).show();
        });
        mWebView.registerHandler("startWx", (data, callback) -> mWeixin.openApp(getActivity()));

        // The load is posted through MainThread.run only after all handlers are registered.
        MainThread.run(() -> mWebView.loadUrl(mUrl));
    }

    @Nullable
    private ShareInfo getShareInfo(String data) {
        ShareInfo s = null;
        if (!TextUtils.isEmpty(data)) {
            s = JsonUtils.fromJson(data, ShareInfo.class);
            if (null != s && !TextUtils.isEmpty(s.thumb)) {
                ShareHelper.loadThumb(s.thumb);
            }
        }
        return s;
    }

    /**
     * @param key 要加入的QQ群的key
     */
    public void joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded to an already percent-encoded URL inside an mqqopensdkapi
        // URI. If no activity can handle the intent, startActivity throws and the catch shows the
        // invite-failure toast.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(R.string.invite_qq_fail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Page analytics fire only when the PageInfo for this fragment marks it as a fragment.
            // The page name is "网页:" followed by mTitle.
            ConfigManager.get().uiInfo(this, new Action1<PageInfo>() {

                @Override
                public void call(PageInfo uiInfo) {
                    if (null != uiInfo && uiInfo.isFragment) {
                        MobclickAgent.onPageStart("网页:" + mTitle);
                    }
                }
            });
            // The web view's onResume is called by reflection. Any exception from this or the
            // uiInfo call is caught and printed, but an exception in uiInfo skips this call.
            mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            ConfigManager.get().uiInfo(this, new Action1<PageInfo>() {

                @Override
                public void call(PageInfo uiInfo) {
                    if (null != uiInfo && uiInfo.isFragment) {
                        MobclickAgent.onPageEnd("网页:" + mTitle);
                    }
                }
            });
            // Mirrors onResume: it ends the analytics page and pauses the web view by reflection
            // inside the same try.
            mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed right after super.onDestroyView, so no handler or lifecycle
        // call may use it after this point.
        mWebView.destroy();
    }
}
