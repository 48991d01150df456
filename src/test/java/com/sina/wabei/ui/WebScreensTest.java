/*
 * Robolectric tests for the web screens: WebViewActivity and its JavaScript bridge handlers, the
 * WebImageActivity pager, the article's long-press image viewer, and the follow and save-picture
 * dialogs. Screens are opened the way the app opens them: a helper activity starts them, next()
 * takes the recorded intent, and Robolectric builds the real activity from it. Posted work runs
 * only when the paused main looper is idled, so assertions follow idle() or a TestServer.await on
 * the expected result. The started field is shared with the Otto subscriber and is filled only
 * while the test is registered on BusProvider.
 */
package com.sina.wabei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sina.wabei.R;
import com.sina.wabei.TestServer;
import com.sina.wabei.event.StartDownEvent;
import com.sina.wabei.model.Article;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.share.impl.TencentImpl;
import com.sina.wabei.ui.dialog.FollowDialog;
import com.sina.wabei.ui.dialog.SavePicDialog;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless a StartDownEvent is posted while this object is registered, so a non-null
     * value after downloadApp shows the event was posted during that call.
     */
    private StartDownEvent started;

    @Subscribe
    public void onStart(StartDownEvent event) {
        started = event;
    }

    /**
     * Runs the tasks already due on the paused main looper, so posted toasts, dialogs and activity
     * starts happen before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops one recorded started-activity intent, or returns null when none is left; each call
     * consumes it, so tests check started screens in order.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String file(String name) throws IOException {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return "file://" + f.getPath();
    }

    /**
     * Starts WebViewActivity through toWebViewActivity from a throwaway activity, replays the
     * recorded intent, and idles so the fragment commit runs; the title is checked as the second
     * child of tb_container.
     */
    private WebView openWeb(String title, String url) {
        WebViewActivity.toWebViewActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get(), title, url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, next()).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof WebViewFragment);
        assertEquals(title, ((TextView) ((ViewGroup) activity.findViewById(R.id.tb_container)).getChildAt(1)).getText().toString());
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void webViewActivityShowsTheTitleAndLoadsTheUrl() {
        // getLastLoadedUrl reports what loadUrl received, so the address on port 9 is never
        // fetched here.
        assertEquals("http://127.0.0.1:9/about", shadowOf(openWeb("About", "http://127.0.0.1:9/about")).getLastLoadedUrl());
    }

    /**
     * "cb" is passed as the callback id; the return value is the latest toast after idling, which
     * lets share failures be asserted directly.
     */
    private String call(BridgeWebView web, String handler, String data) {
        web.callHandler(handler, data, "cb");
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bridgeHandlersCalledByPageScriptDoTheirJobs() throws Exception {
        TestServer.start();
        // The interface registered as "WebViewJavascriptBridge" is the BridgeWebView itself, so
        // handlers are called without any page script.
        BridgeWebView web = (BridgeWebView) shadowOf(openWeb("t", "http://127.0.0.1:9/")).getJavascriptInterface("WebViewJavascriptBridge");
        call(web, "copyText", "hello");
        assertEquals("hello", ((ClipboardManager) app.getSystemService(app.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // An ftp URL starts nothing, while an http URL starts a screen carrying it in the "url"
        // extra.
        call(web, "openSourceUrl", "{\"url\":\"ftp://a/b\"}");
        assertNull(next());
        call(web, "openSourceUrl", "{\"url\":\"http://a/b\"}");
        assertEquals("http://a/b", next().getStringExtra("url"));
        for (String share : new String[]{"shareWxhy", "shareWxf"}) {
            call(web, share, "{\"url\":\"http://a/c\",\"title\":\"T\"}");
            assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", next().getComponent().getClassName());
        }
        // Without the QQ package installed shareQhy shows share_fail; after the shadow package
        // manager installs TencentImpl.QQ_PACKAGE, shareQzone starts an intent with to_qzone set
        // and the URL at the end of EXTRA_TEXT.
        assertEquals(app.getString(R.string.share_fail), call(web, "shareQhy", "{\"url\":\"http://a/c\"}"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = TencentImpl.QQ_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(qq);
        call(web, "shareQzone", "{\"url\":\"http://a/q\"}");
        Intent qzone = next();
        assertTrue(qzone.getBooleanExtra("to_qzone", false) && qzone.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://a/q"));
        call(web, "inviteQQ", "k1");
        assertTrue(next().getDataString().startsWith("mqqopensdkapi://"));
        call(web, "startWx", null);
        assertEquals("com.tencent.mm", next().getComponent().getPackageName());
        call(web, "copyTextAndToWx", "gzh");
        assertTrue(ShadowDialog.getLatestDialog() instanceof FollowDialog);

        // Registered only around the first download, so onStart records that call's event and no
        // later one.
        BusProvider.regist(this);
        call(web, "downloadApp", "{\"url\":\"" + file("a.apk") + "\",\"title\":\"A\",\"id\":\"7\"}");
        BusProvider.unregist(this);
        assertTrue(started != null);
        // A one-element array lets the lambda keep the intent it popped; each poll consumes one
        // intent, so the match must be kept when found.
        Intent[] install = {null};
        TestServer.await(() -> (install[0] = next()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // A missing file makes the download fail, and the download_fail toast arrives later, hence
        // the wait.
        call(web, "downloadApp", "{\"url\":\"file:///none.apk\"}");
        TestServer.await(() -> app.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webImageActivityCountsFollowsThePagerAndSavesTheShownImage() throws Exception {
        // Two existing files and one missing URL; position 1 selects the second, giving the count
        // "2/3".
        String[] urls = {file("0.jpg"), file("1.jpg"), "file:///none.jpg"};
        WebImageActivity activity = Robolectric.buildActivity(WebImageActivity.class,
                new Intent(app, WebImageActivity.class).putExtra("urls", urls).putExtra("position", 1)).setup().get();
        TextView count = activity.findViewById(R.id.tv_count);
        assertEquals("2/3", count.getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
        // Page 2 points at the missing file, so tapping save shows image_loaded instead of the
        // success toast.
        activity.findViewById(R.id.tv_down).performClick();
        assertEquals(app.getString(R.string.image_loaded), ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        // Saving on page 1 waits until the adapter holds that page's bitmap.
        TestServer.await(() -> activity.adapter.getCurrentBitmap() != null);
        activity.findViewById(R.id.tv_down).performClick();
        idle();
        assertEquals(app.getString(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressOnAnImageOfTheArticleOpensTheImageViewerThatSavesIt() throws Exception {
        Article article = new Article();
        article.url = "http://127.0.0.1:9/article/103";
        Bundle args = new Bundle();
        args.putParcelable("item", article);
        ArticleDetailActivity.toActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get(), ArticleDetailFragment.class, args);
        ArticleDetailActivity screen = Robolectric.buildActivity(ArticleDetailActivity.class, next()).setup().get();
        WebView web = (WebView) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView()).getChildAt(0);
        // Robolectric's WebView has no engine to turn a long press into the view's long click, as Chromium does.
        View.OnLongClickListener longPress = shadowOf(web).getOnLongClickListener();
        // A hit that is not an image makes the listener return false and start nothing.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(longPress.onLongClick(web));
        assertNull(next());
        String image = file("a.jpg");
        // An IMAGE_TYPE hit starts WebImageActivity with that single URL, so the count reads
        // "1/1".
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        longPress.onLongClick(web);
        WebImageActivity viewer = Robolectric.buildActivity(WebImageActivity.class, next()).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(image, viewer.mUrl[0]);
        TestServer.await(() -> viewer.adapter.getCurrentBitmap() != null);
        viewer.findViewById(R.id.tv_down).performClick();
        idle();
        assertEquals(app.getString(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followDialogOpensWeixinAndSavePicDialogSavesThePicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FollowDialog follow = new FollowDialog(activity);
        follow.show();
        // Tapping the follow area both dismisses the dialog and starts WeChat's package.
        follow.findViewById(R.id.rl_popupwindow_follow).performClick();
        assertFalse(follow.isShowing());
        assertEquals("com.tencent.mm", next().getComponent().getPackageName());

        SavePicDialog save = new SavePicDialog(activity, file("p.jpg"));
        save.show();
        save.findViewById(R.id.tv_save_pic).performClick();
        assertFalse(save.isShowing());
        TestServer.await(() -> app.getString(R.string.save_pic_success).equals(ShadowToast.getTextOfLatestToast()));
        // Saving is checked by the success toast and by exactly one insert recorded on the content
        // resolver's shadow.
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }
}
