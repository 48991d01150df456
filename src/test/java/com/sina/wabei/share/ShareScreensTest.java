/*
 * Drives the app's share screens end to end against a local ApiServer started for each test. Each
 * test registers a user by SMS code, opens a share sheet, invite sheet or paid-task screen with
 * one parcelled extra, and taps a platform entry. It completes the share by handing the started
 * intent to WXEntryActivity or by returning an activity result for QQ. Results are read back from
 * the shares and users the server recorded, from the ShareRecord table, and from the ShareEvent
 * ids collected off the bus. Stored preference values set before a screen opens decide which
 * platform entries that screen shows.
 */
package com.sina.wabei.share;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.sina.wabei.*;
import com.sina.wabei.event.ShareEvent;
import com.sina.wabei.model.*;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.*;
import com.sina.wabei.share.impl.*;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.ui.*;
import com.sina.wabei.ui.debug.ShareSetConfigActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.widget.listview.PullToRefreshListView;
import com.sina.wabei.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.openapi.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    private static final String PHONE = "13800000000";
    private ApiServer server;
    /**
     * Ids of every ShareEvent posted while this instance is registered, in arrival order, compared
     * as a list string such as "[a1, a1]".
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onShare(ShareEvent e) {
        events.add(e.id);
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // One-slot holder the callbacks write into, because a lambda cannot assign a local; each
        // wait polls it until a callback has run.
        Object[] out = new Object[1];
        RxHttp.call("get_check_sms", r -> out[0] = r, null, PHONE, "register");
        TestServer.await(() -> out[0] != null);
        // Passes the SMS code the server issued to PHONE in the previous request, so that request
        // must have finished before this line runs.
        RxHttp.callParams("user_register", m -> out[0] = m, null, PHONE, server.sms(PHONE), "pw", "");
        // The holder still has the SMS reply until the register callback replaces it with a Map,
        // so the wait checks for a Map rather than for non-null.
        TestServer.await(() -> out[0] instanceof Map);
        // Stores the register reply's items value under preference key 15 before any screen opens.
        Preference.setString(15, (String) ((Map<?, ?>) out[0]).get("items"));
        // Registers this instance so onShare collects the events the screens post.
        BusProvider.regist(this);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        server.stop();
    }

    /**
     * Each of the first two entries starts WeChat; giving that intent to WXEntryActivity completes
     * the share and finishes the sheet. The server then holds platforms 1 and 2, ShareRecord has
     * two rows for article a1, and two events arrived. Writing 1 under key "57" in the
     * "preference" shared preferences makes a later tap start nothing and toast share_limit.
     */
    @Test
    public void weChatSharesAreAnsweredReportedRecordedAndCloseUpToTheDayLimit() {
        for (int item : new int[]{R.id.ll_item1, R.id.ll_item2}) {
            // A new sheet on every pass, because a completed share finishes the sheet.
            ShareListActivity sheet = sheet();
            sheet.findViewById(item).performClick();
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(sheet).getNextStartedActivity()).create();
            TestServer.await(sheet::isFinishing);
        }
        assertEquals("[1, 2]", platforms());
        assertEquals(2, ShareRecord.query("COUNT(*)", "article=?", "a1"));
        assertEquals("[a1, a1]", events.toString());
        App.getContext().getSharedPreferences("preference", 0).edit().putInt("57", 1).commit();
        ShareListActivity sheet = sheet();
        sheet.findViewById(R.id.ll_item2).performClick();
        assertNull(shadowOf(sheet).getNextStartedActivity());
        assertEquals(App.a(R.string.share_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqAndQzoneShareThroughTheActivityResult() {
        installQq();
        for (int item : new int[]{R.id.ll_item3, R.id.ll_item4}) {
            ShareListActivity sheet = sheet();
            sheet.findViewById(item).performClick();
            // Answers RESULT_OK for the intent the QQ entry started for a result; the share is
            // then reported without WXEntryActivity.
            shadowOf(sheet).receiveResult(shadowOf(sheet).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            // The event count grows by one on each pass: 1 after item3 and 2 after item4. The
            // sheet is finishing once that event has arrived.
            TestServer.await(() -> events.size() == (item == R.id.ll_item3 ? 1 : 2));
            assertTrue(sheet.isFinishing());
        }
        assertEquals("[4, 5]", platforms());
        assertEquals(2, ShareRecord.query("COUNT(*)", "platform IN (?,?) AND article=?", "4", "5", "a1"));
    }

    @Test
    public void copyLinkAndStoredPlatformControl() {
        // Flags are read from key 55 when the sheet is built. In the joined string 0 is
        // View.VISIBLE and 8 is View.GONE, so only the first and fourth entries show.
        Preference.setString(55, "{\"wx_pyq\":1,\"wx\":0,\"qq_zone\":0,\"qq\":1}");
        ShareListActivity sheet = sheet();
        assertEquals("0 8 8 0", sheet.findViewById(R.id.ll_item1).getVisibility() + " " + sheet.findViewById(R.id.ll_item2).getVisibility()
                + " " + sheet.findViewById(R.id.ll_item3).getVisibility() + " " + sheet.findViewById(R.id.ll_item4).getVisibility());
        // The copy-link entry puts the article url for id a1 and from 3 (both set in info) on the
        // clipboard, then closes the sheet.
        sheet.findViewById(R.id.ll_item5).performClick();
        assertEquals(NetUtils.getShareArticleUrl(4, "a1", 3), clip());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void inviteSheetHidesByKey54AndCopiesTheInviteLink() {
        // One of the four flags at key 54 is 0, and three platform buttons remain.
        Preference.setString(54, "{\"wx_pyq\":1,\"wx\":1,\"qq_zone\":0,\"qq\":1}");
        ShareInviteActivity sheet = open(ShareInviteActivity.class, "share_info", info());
        ViewGroup platforms = sheet.findViewById(R.id.ll_platform_share);
        assertEquals(3, platforms.getChildCount());
        installQq();
        platforms.getChildAt(2).performClick();
        // The QQ intent is started after the click returns, so the test waits for it before taking
        // it.
        TestServer.await(() -> shadowOf(sheet).peekNextStartedActivityForResult() != null);
        // The shared text ends with the invite url that carries the current user's id.
        assertTrue(shadowOf(sheet).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(NetUtils.getInviteFriendUrl(5, App.getUser().userid)));
        ((ViewGroup) sheet.findViewById(R.id.ll_universal_share)).getChildAt(0).performClick();
        // The first universal entry copies a link containing uid=<userid>.
        assertTrue(clip().contains("uid=" + App.getUser().userid));
    }

    @Test
    public void textTaskShowsRewardsAndPaysOnce() {
        // A task with no share object: tapping an entry toasts share_failed and starts nothing.
        ShareAdvertorialActivity bare = open(ShareAdvertorialActivity.class, "highPriceTask",
                JsonUtils.fromJson("{id:'2',content_type:1,content:'hi',share_list:[{id:2,money:'1'}]}", HighPriceTask.class));
        ((ViewGroup) bare.findViewById(R.id.ll_menu1)).getChildAt(0).performClick();
        assertEquals(App.a(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bare).getNextStartedActivity());
        // task() gives three share_list entries, the third with status 1.
        ShareAdvertorialActivity task = task(1, "hello");
        assertEquals("hello", text(task.findViewById(R.id.iv_share_txt)));
        ViewGroup menu = task.findViewById(R.id.ll_menu1);
        // Labels read "+1.0元" for the two unpaid entries and "已分享" for the status-1 entry; the
        // money "1" is shown as 1.0.
        assertEquals("+1.0元+1.0元已分享", labels(menu));
        // Tapping the second entry fails here with share_failed.
        menu.getChildAt(1).performClick();
        assertEquals(App.a(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        // The first share of the task toasts share_score_suc followed by the amount 1; sharing the
        // same task again toasts only share_success.
        for (String toast : new String[]{App.a(R.string.share_score_suc) + 1, App.a(R.string.share_success)}) {
            task = task(1, "hello");
            ((ViewGroup) task.findViewById(R.id.ll_menu1)).getChildAt(0).performClick();
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(task).getNextStartedActivity()).create();
            TestServer.await(task::isFinishing);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // A server balance of 1.0 after two shares shows the reward was paid once.
        assertEquals(1.0, server.user(PHONE).get("money"));
    }

    @Test
    public void imageTaskShowsTheImageAndPlatformNames() {
        // Content type 2 treats the content as an image url, here a path on the test server. The
        // text view hides, the image view shows, and the labels become platform names in place of
        // amounts, with the status-1 entry still reading 已分享.
        ShareAdvertorialActivity task = task(2, "http://127.0.0.1:" + server.port() + "/none.png");
        assertEquals(View.GONE, task.findViewById(R.id.iv_share_txt).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.sc_img).getVisibility());
        assertEquals("微信好友QQ已分享", labels(task.findViewById(R.id.ll_menu1)));
    }

    /**
     * A new user's invite earnings read 0.00. The invite card opens ShareInviteActivity with
     * isArticle false; the default of true passed to getBooleanExtra makes a missing extra fail
     * the check.
     */
    @Test
    public void inviteFriendShowsEarningsAndOpensTheInviteSheet() {
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        assertEquals(App.a(R.string.invite_money, "0.00"), text(invite.findViewById(R.id.tv_invite_money)));
        invite.findViewById(R.id.cv_invite).performClick();
        Intent intent = shadowOf(invite).getNextStartedActivity();
        assertEquals(ShareInviteActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("isArticle", true));
    }

    /**
     * The first list load shows two tasks that can each still earn 5.0. Sharing the first one
     * through WeChat reloads the list until row 0 ends with "3.0 元".
     */
    @Test
    public void highPriceTasksListOpenAndReloadAfterShares() {
        HighPriceTaskActivity tasks = Robolectric.buildActivity(HighPriceTaskActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) tasks.findViewById(R.id.lv_home_list)).getRefreshableView();
        // The adapter is set only when the first load has returned.
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals("高价任务 1还可赚 5.0 元|高价任务 2还可赚 5.0 元", row(list, 0) + "|" + row(list, 1));
        list.performItemClick(null, 0, 0);
        ShareAdvertorialActivity task = Robolectric.buildActivity(ShareAdvertorialActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        ((ViewGroup) task.findViewById(R.id.ll_menu1)).getChildAt(0).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(task).getNextStartedActivity()).create();
        TestServer.await(() -> row(list, 0).endsWith("3.0 元"));
    }

    /**
     * Joins the texts of the row's first two children, which gives row strings such as "高价任务 1还可赚
     * 5.0 元".
     */
    private static String row(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return text(row.getChildAt(0)) + text(row.getChildAt(1));
    }

    @Test
    public void shareConfigScreenShowsListsAndStoresAPick() {
        Preference.setString(49, "wx_old");
        ShareSetConfigActivity screen = Robolectric.buildActivity(ShareSetConfigActivity.class).setup().get();
        assertEquals("key:  wx_old", text(screen.findViewById(R.id.tv_wx_article_share_key)));
        ViewGroup wx = screen.findViewById(R.id.ll_item1);
        TestServer.await(() -> wx.getChildCount() == 2);
        wx.getChildAt(1).performClick();
        assertEquals("wx_share_key2", Preference.getString(49));
        assertTrue(Preference.getString(14).endsWith("/share2/"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wxEntryReportsACancelledOrFailedLogin() {
        // Runs once for each of the two login error codes, -2 and -1.
        for (int code : new int[]{-2, -1}) {
            Object[] result = new Object[1];
            ((WeixinImpl) AuthorizeManager.get().getInstance(null, WeixinImpl.class, "wx")).setAuthListener(new AuthListener() {
                public void onComplete(Object o) {
                    result[0] = o;
                }

                public void onFail(boolean cancelled, Exception e) {
                    result[0] = cancelled;
                }
            });
            // Builds a WeChat login reply carrying the code and packs it into the extras
            // WXEntryActivity reads.
            SendAuth.Resp login = new SendAuth.Resp();
            login.errCode = code;
            Bundle bundle = new Bundle();
            login.toBundle(bundle);
            // The entry screen finishes during create for either code.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).create().get().isFinishing());
            // The listener holds true for both codes, which is the value onFail stores as its
            // cancelled flag.
            assertEquals(true, result[0]);
        }
    }

    /**
     * Sheet payload: id a1 is the article that every record and event above refers to, and from 3
     * goes into the copied url.
     */
    private static ShareInfo info() {
        ShareInfo info = new ShareInfo(null, "title", "", "text");
        info.id = "a1";
        info.from = 3;
        return info;
    }

    /**
     * Task 1 with the given content type and content and a share url. Its rewards: ids 2 and 5 pay
     * 1, and id 1 has status 1 and pays 2.
     */
    private ShareAdvertorialActivity task(int type, String content) {
        HighPriceTask task = JsonUtils.fromJson("{id:'1',content_type:" + type + ",content:'" + content + "',share:{id:'t1',url:'http://a.example/'},"
                + "share_list:[{id:2,money:'1'},{id:5,money:'1'},{id:1,status:1,money:'2'}]}", HighPriceTask.class);
        return open(ShareAdvertorialActivity.class, "highPriceTask", task);
    }

    /**
     * Runs the activity through create, start and resume with one parcelable extra stored under
     * key.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, android.os.Parcelable extra) {
        return Robolectric.buildActivity(screen, new Intent(App.getContext(), screen).putExtra(key, extra)).setup().get();
    }

    /**
     * Adds a package named TencentImpl.QQ_PACKAGE to the shadow package manager, so the screens
     * see QQ as installed.
     */
    private static void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = TencentImpl.QQ_PACKAGE;
        shadowOf(App.getContext().getPackageManager()).installPackage(qq);
    }

    private ShareListActivity sheet() {
        return open(ShareListActivity.class, "share_info", info());
    }

    /**
     * Third field of each share the server recorded, in order, for example "[1, 2]".
     */
    private String platforms() {
        return server.shares().stream().map(s -> s[2]).collect(java.util.stream.Collectors.toList()).toString();
    }

    /**
     * Texts of the menu's first three entries joined with no separator.
     */
    private static String labels(ViewGroup menu) {
        return text(menu.getChildAt(0)) + text(menu.getChildAt(1)) + text(menu.getChildAt(2));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Text of the first item of the primary clip; it fails if nothing has been copied.
     */
    private static String clip() {
        return ((ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
