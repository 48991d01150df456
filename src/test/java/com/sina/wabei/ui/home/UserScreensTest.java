/*
 * Drives the app's login, registration, password reset, user centre, settings and back-button
 * behaviour through Robolectric, against a local ApiServer that TestServer starts before each test
 * and stops after it. setUp registers PHONE over RxHttp, so every test begins with that account on
 * the server but no stored user; logIn() instead writes the server's token straight into
 * preference 15. Screens are built with open(), driven with tap() and type(), and server replies
 * are waited for with TestServer.await, which evaluates its condition repeatedly until it holds.
 * tearDown clears the static update version and native ad so a value set by one test does not
 * reach the next.
 */
package com.sina.wabei.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.TestServer;
import com.sina.wabei.event.InitUserEvent;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.*;
import com.sina.wabei.ui.debug.ShareSetConfigActivity;
import com.sina.wabei.ui.dialog.ExitDialog;
import com.sina.wabei.ui.user.FindPasswordActivity;
import com.sina.wabei.ui.user.LoginActivity;
import com.sina.wabei.ui.user.RegistActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    /**
     * The account that setUp creates; the tests expect the server to give it userid 10001 and the
     * next registered account 10002.
     */
    private static final String PHONE = "13800000002";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        register(PHONE, "secret1");
    }

    /** Registers an account on the server without logging in. */
    private void register(String phone, String password) {
        // One-slot array so the lambdas can write a result; both the success and the failure
        // callback fill it, so the await ends either way.
        Object[] out = new Object[1];
        RxHttp.call("get_check_sms", r -> out[0] = r, (f, e) -> out[0] = e, phone, "register");
        TestServer.await(() -> out[0] != null);
        // Cleared so the second await waits for the register reply and does not see the SMS reply.
        out[0] = null;
        // server.sms(phone) reads the code the server issued for the request above, so the
        // register call must come after that reply.
        RxHttp.callParams("user_register", m -> out[0] = m, (f, e) -> out[0] = e, phone, server.sms(phone), password, "");
        TestServer.await(() -> out[0] != null);
    }

    @After
    public void tearDown() {
        UmengUpdateAgent.setNewVersion(null);
        NativeAD.setAD(null);
        server.stop();
    }

    private void logIn() {
        // Fakes a session without the login screen: a user JSON with userid 10001 and the server's
        // current token for PHONE; setting preference 15 to null is how the tests drop the user
        // again.
        Preference.setString(15, "{\"userid\":\"10001\",\"token\":\"" + server.user(PHONE).get("token") + "\"}");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs the screen up to resumed; idling the main looper afterwards runs the work
        // posted during start-up before the test looks at views.
        T activity = Robolectric.buildActivity(screen).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field's own Editable, as the keyboard does. */
    private static void type(Activity a, int id, String text) {
        Editable editable = ((EditText) a.findViewById(id)).getText();
        // Replacing the range 0..length clears earlier text, so a second call overwrites the field
        // instead of appending.
        editable.replace(0, editable.length(), text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertError(Activity a, int id, int res) {
        // String.valueOf turns a missing error into "null", so a field with no error fails the
        // comparison instead of throwing.
        assertEquals(a.getString(res), String.valueOf(((EditText) a.findViewById(id)).getError()));
    }

    private static void assertStarted(Activity a, Class<?> screen) {
        // Robolectric removes the intent it returns, so each call sees the next started screen,
        // and a test that taps several menus checks them one by one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static void awaitStarted(Activity a, Class<?> screen) {
        Intent[] next = new Intent[1];
        // The intent is kept inside the condition because a second getNextStartedActivity would
        // already return the following one.
        TestServer.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
    }

    /** Turns the carousel's 20 s clock until it shows one of the titles. */
    private static void awaitCarousel(TextSwitcher carousel, Set<String> titles) {
        TestServer.await(() -> {
            // Each poll moves the looper clock on by 20 s before the current child is read, so the
            // wait does not depend on real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            return titles.contains(((TextView) carousel.getCurrentView()).getText().toString());
        });
    }

    private static boolean badge(Activity a) {
        // Reads the field named badger on the message icon by reflection; the tests treat true as
        // the unread badge being shown.
        return ReflectionHelpers.getField(a.findViewById(R.id.iv_message), "badger");
    }

    /** Sends the main screen to the back and brings it to the front again, as after another screen. */
    private static void comeBack(ActivityController<MainActivity> main) {
        // Runs the whole path back to resumed, so code in onRestart, onStart and onResume runs as
        // it would after returning from another screen.
        main.pause().stop().restart().start().resume();
    }

    private static Fragment page(MainActivity a, int n) {
        // Pages are found by tag "page" + n; the tests use 0 for the news page and 1 for the user
        // page.
        return a.getSupportFragmentManager().findFragmentByTag("page" + n);
    }

    @Test
    public void startShowsTheNewsPageAndSendsALoggedOutUserOfTheUserPageToLogin() {
        UmengUpdateAgent.setNewVersion("2.0");
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is checked to name MainActivity and is then used to build it, so the
        // manifest's entry point is what gets tested.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(main, 0) instanceof NewsFragment && page(main, 0).isVisible());
        assertTrue(Preference.getBoolean(18));
        // With no stored user the user page is still shown, and a login screen is started over it.
        tap(main, R.id.tv_tab_user);
        assertTrue(page(main, 1).isVisible() && !page(main, 0).isVisible());
        assertStarted(main, LoginActivity.class);
        tap(main, R.id.tv_menu1);
        assertTrue(page(main, 0).isVisible() && page(main, 1).isHidden());
    }

    @Test
    public void logInChecksItsFieldsAndStoresTheUserOnlyForTheRightPassword() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        // Both fields empty: one tap must set an error on each field, not only on the first.
        tap(a, R.id.cv_login);
        assertError(a, R.id.et_user_name, R.string.phone_empty);
        assertError(a, R.id.et_user_pasd, R.string.pasd_empty);
        // A 7-digit phone and a 5-character password get the format and length errors, not the
        // empty ones.
        type(a, R.id.et_user_name, "1380000");
        type(a, R.id.et_user_pasd, "12345");
        tap(a, R.id.cv_login);
        assertError(a, R.id.et_user_name, R.string.phone_error);
        assertError(a, R.id.et_user_pasd, R.string.pasd_length_error);
        type(a, R.id.et_user_name, PHONE);
        // A wrong password must leave App.getUser() null; the server's refusal shows up only as
        // the toast.
        type(a, R.id.et_user_pasd, "wrong-pw");
        tap(a, R.id.cv_login);
        TestServer.await(() -> a.getString(R.string.account_pasd_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.getUser());
        // Preference 1 is cut by its last character and 14 cleared; after the good login 1 must
        // equal the original again and 14 must be it plus share/, so the login path is expected to
        // rewrite both.
        String base = Preference.getString(1);
        Preference.setString(1, base.substring(0, base.length() - 1));
        Preference.setString(14, null);
        type(a, R.id.et_user_pasd, "secret1");
        tap(a, R.id.cv_login);
        awaitStarted(a, MainActivity.class);
        assertEquals("10001", App.getUser().userid);
        assertEquals(base, Preference.getString(1));
        assertEquals(base + "share/", Preference.getString(14));
        assertTrue(a.isFinishing());
        Preference.setString(15, null);
        // With answerBare set for user/login, a correct password must end in the login_fail toast
        // and the latest dialog closed.
        TestServer.answerBare(server, "user/login");
        LoginActivity b = open(LoginActivity.class);
        type(b, R.id.et_user_name, PHONE);
        type(b, R.id.et_user_pasd, "secret1");
        tap(b, R.id.cv_login);
        TestServer.await(() -> b.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registerSendsTheCodeCountsDownAndOpensTheMainScreen() throws Exception {
        RegistActivity a = open(RegistActivity.class);
        // Ten digits keep the send button disabled; the eleven digits of PHONE enable it.
        type(a, R.id.et_phone_editor, "1390000000");
        assertFalse(a.findViewById(R.id.tv_send_sms).isEnabled());
        type(a, R.id.et_phone_editor, PHONE);
        assertTrue(a.findViewById(R.id.tv_send_sms).isEnabled());
        // PHONE is already registered by setUp, so the code request ends in an alert dialog and
        // the button keeps its label.
        tap(a, R.id.tv_send_sms);
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.get_sms_code), text(a, R.id.tv_send_sms));
        String phone = "13900000003";
        type(a, R.id.et_phone_editor, phone);
        tap(a, R.id.tv_send_sms);
        // For an unused number the countdown starts at 90 at once, before the server reply; one
        // second of looper time later it reads 89 and the button stays disabled.
        assertEquals(a.getString(R.string.re_send_sms_value, 90), text(a, R.id.tv_send_sms));
        TestServer.await(() -> server.sms(phone) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.re_send_sms_value, 89), text(a, R.id.tv_send_sms));
        assertFalse(a.findViewById(R.id.tv_send_sms).isEnabled());
        type(a, R.id.et_check_code, server.sms(phone));
        type(a, R.id.et_pwd, "secret2");
        tap(a, R.id.tv_register);
        awaitStarted(a, MainActivity.class);
        assertEquals("10002", App.getUser().userid);
        Preference.setString(15, null);
        // Same check as for login: with answerBare set for user/register the register_error toast
        // appears and the latest dialog is closed.
        TestServer.answerBare(server, "user/register");
        RegistActivity b = open(RegistActivity.class);
        type(b, R.id.et_phone_editor, "13900000004");
        type(b, R.id.et_check_code, "1234");
        type(b, R.id.et_pwd, "secret3");
        tap(b, R.id.tv_register);
        TestServer.await(() -> b.getString(R.string.register_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetPasswordWithAnSmsCodeThenLogInWithTheNewOne() {
        FindPasswordActivity f = open(FindPasswordActivity.class);
        type(f, R.id.et_phone_editor, PHONE);
        tap(f, R.id.tv_send_sms);
        TestServer.await(() -> server.sms(PHONE) != null);
        type(f, R.id.et_check_code, server.sms(PHONE));
        type(f, R.id.et_pasd_editor, "newpass1");
        tap(f, R.id.tv_find_pasd);
        // After a reset the app opens the main screen; the login that follows proves the server
        // now accepts the new password.
        awaitStarted(f, MainActivity.class);
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.et_user_name, PHONE);
        type(a, R.id.et_user_pasd, "newpass1");
        tap(a, R.id.cv_login);
        awaitStarted(a, MainActivity.class);
    }

    @Test
    public void userCenterShowsTheUserNoticesAndMenusAndRefreshes() {
        Set<String> titles = new HashSet<>();
        // Only messages of type 1 feed the carousel, and their titles are compared with the HTML
        // tags stripped, as the TextView shows them.
        for (Map<String, Object> message : server.messages()) {
            if (message.get("type").equals(1)) {
                titles.add(Html.fromHtml((String) message.get("title")).toString());
            }
        }
        Map<String, Object> user = server.user(PHONE);
        // 12.5 must show as "12.50", so money is formatted with two decimals; notifi_point 2 is
        // what lights the badge.
        user.put("money", 12.5);
        user.put("total_money", "30.00");
        user.put("notifi_point", 2);
        logIn();
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tv_tab_user);
        TestServer.await(() -> text(main, R.id.tv_gold_value).equals("12.50"));
        assertEquals(main.getString(R.string.user_info, "10001"), text(main, R.id.tv_user_name));
        assertTrue(text(main, R.id.tv_total_cold).contains("30.00"));
        assertTrue(badge(main));
        TextSwitcher notices = main.findViewById(R.id.ts_message);
        awaitCarousel(notices, titles);
        // With the server's ad flags as they start, menu9 and menu7 are gone and menu3 shown; the
        // second half turns wall and high_price off and expects menu3 and menu10 gone and menu9
        // shown.
        TestServer.await(() -> main.findViewById(R.id.tv_menu9).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_menu3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_menu7).getVisibility());
        // menus and screens are paired by index: tapping menus[i] must start screens[i], and
        // tv_menu5 and tv_menu8 both open WebViewActivity.
        int[] menus = {R.id.iv_setting, R.id.iv_message, R.id.tv_menu2, R.id.tv_menu3, R.id.tv_menu4, R.id.tv_menu5,
                R.id.tv_menu6, R.id.tv_menu7, R.id.tv_menu8, R.id.tv_menu10, R.id.tv_total_cold, R.id.tv_invite_cold};
        Class<?>[] screens = {SettingActivity.class, MessageActivity.class, InviteFriendActivity.class, BaiduWallActivity.class,
                RedPacketActivity.class, WebViewActivity.class, WithdrawalsActivity.class, UserWithdrawActivity.class,
                WebViewActivity.class, HighPriceTaskActivity.class, TotalIncomeActivity.class, TotalInviteActivity.class};
        for (int i = 0; i < menus.length; i++) {
            tap(main, menus[i]);
            assertStarted(main, screens[i]);
        }
        user.put("money", 20.0);
        // Posting InitUserEvent must make the open user page reload, so the new balance of 20.0
        // shows as "20.00".
        BusProvider.post(new InitUserEvent());
        TestServer.await(() -> text(main, R.id.tv_gold_value).equals("20.00"));

        server.ads().put("wall", false);
        server.ads().put("high_price", false);
        // The server's messages are cleared, yet the new main screen must still show the earlier
        // titles, so they have to come from what the first screen stored.
        server.messages().clear();
        MainActivity next = open(MainActivity.class);
        tap(next, R.id.tv_tab_user);
        TestServer.await(() -> next.findViewById(R.id.tv_menu3).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, next.findViewById(R.id.tv_menu9).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.tv_menu10).getVisibility());
        TextSwitcher cached = next.findViewById(R.id.ts_message);
        awaitCarousel(cached, titles);
    }

    @Test
    public void settingsStoreTheSwitchCheckForUpdatesAndLogOut() {
        logIn();
        SettingActivity a = open(SettingActivity.class);
        View display = a.findViewById(R.id.dl_display_item);
        // One tap stores true in preference 7 and opens nothing; four more taps, five in all, open
        // ShareSetConfigActivity.
        display.performClick();
        assertTrue(Preference.getBoolean(7));
        assertNull(shadowOf(a).getNextStartedActivity());
        for (int i = 0; i < 4; i++) {
            display.performClick();
        }
        assertStarted(a, ShareSetConfigActivity.class);
        assertEquals(a.getString(R.string.app_version, "1.0"), text(a, R.id.tv_app_version));
        UmengUpdateAgent.setNewVersion("2.0");
        tap(a, R.id.tv_update_app);
        assertEquals(a.getString(R.string.find_new_version, "2.0"), text(a, R.id.tv_app_version));
        // With 2.0 offered, tapping update replaces the 1.0 version line with the new-version text
        // in holo_red_light.
        assertEquals(a.getResources().getColor(R.color.holo_red_light), ((TextView) a.findViewById(R.id.tv_app_version)).getCurrentTextColor());
        tap(a, R.id.tv_about_us);
        assertStarted(a, WebViewActivity.class);
        tap(a, R.id.tv_feed_back);
        assertStarted(a, FeedBackActivity.class);
        // Logging out must clear App.getUser(), start the login screen and finish settings.
        tap(a, R.id.tv_login_out);
        assertStarted(a, LoginActivity.class);
        assertNull(App.getUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFinishesTheMainScreenUntilAnAdArrivedThenShowsTheExitDialog() {
        MainActivity plain = open(MainActivity.class);
        plain.onBackPressed();
        // With no native ad loaded, back finishes the main screen at once without a dialog.
        assertTrue(plain.isFinishing());
        NativeAD.setAD(new NativeADDataRef() {
            public String getIconUrl() { return ""; }
            public String getImgUrl() { return ""; }
            public String getTitle() { return "广告标题"; }
            public String getDesc() { return "广告描述"; }
            public void onClicked(View view) { }
        });
        // Opened only so the exit button can be shown to finish other open screens as well.
        SettingActivity other = open(SettingActivity.class);
        MainActivity main = open(MainActivity.class);
        main.onBackPressed();
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !main.isFinishing());
        assertEquals("广告标题", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("广告描述", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The close icon dismisses the dialog and leaves the main screen running; only the exit
        // button finishes it.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(main.isFinishing() && other.isFinishing());
    }

    @Test
    public void theUserPageReloadsWhenTheMainScreenComesBackAndWhenItIsSelectedAgain() {
        Map<String, Object> user = server.user(PHONE);
        user.put("money", 36.5);
        logIn();
        // The controller is kept so comeBack can drive the lifecycle of this same screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.tv_tab_user);
        TestServer.await(() -> text(main, R.id.tv_gold_value).equals("36.50"));
        WithdrawalsByPayActivity pay = open(WithdrawalsByPayActivity.class);
        ((ViewGroup) pay.findViewById(R.id.tl_cold)).getChildAt(1).performClick();
        type(pay, R.id.et_name_editor, "张三");
        type(pay, R.id.et_account1_editor, "a@b.cn");
        type(pay, R.id.et_account2_editor, "a@b.cn");
        tap(pay, R.id.tv_ok);
        TestServer.await(pay::isFinishing);
        comeBack(controller);
        TestServer.await(() -> text(main, R.id.tv_gold_value).equals("16.50"));
        user.put("money", 5.0);
        // Leaving the user tab and selecting it again must also reload: 5.0 shows as "5.00".
        tap(main, R.id.tv_tab_news);
        tap(main, R.id.tv_tab_user);
        TestServer.await(() -> text(main, R.id.tv_gold_value).equals("5.00"));
    }

    @Test
    public void newMessagesLightTheBadgeUntilTheMessagesScreenIsOpened() {
        Map<String, Object> user = server.user(PHONE);
        logIn();
        server.message(1, "新通知", "通知正文", 1);
        server.message(2, "新消息", "消息正文", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.tv_tab_user);
        TestServer.await(() -> badge(main));
        tap(main, R.id.iv_message);
        // Robolectric does not start the screen by itself, so MessageActivity is built from the
        // intent the tap produced; opening it must bring both counters on the server to 0.
        Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestServer.await(() -> user.get("notifi_point").equals(0) && user.get("notice_point").equals(0));
        // The new balance marks that the page has reloaded after coming back, and only then is the
        // badge expected off.
        user.put("money", 1.0);
        comeBack(controller);
        TestServer.await(() -> text(main, R.id.tv_gold_value).equals("1.00"));
        assertFalse(badge(main));
    }

    @Test
    public void backFromTheLoginScreenOfALoggedOutUserReturnsToTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.tv_tab_user);
        assertStarted(main, LoginActivity.class);
        // Coming back while still logged out must not start the login screen again, and the news
        // tab still works.
        comeBack(controller);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, R.id.tv_tab_news);
        assertTrue(page(main, 0).isVisible());
    }

    @Test
    public void logInOverAnotherUserShowsTheNewUser() {
        register("13900000004", "secret4");
        // The first user is stored; logging in as the second through the screen must replace it,
        // and the user page must show userid 10002.
        logIn();
        assertEquals("10001", App.getUser().userid);
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.et_user_name, "13900000004");
        type(a, R.id.et_user_pasd, "secret4");
        tap(a, R.id.cv_login);
        awaitStarted(a, MainActivity.class);
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tv_tab_user);
        String second = main.getString(R.string.user_info, "10002");
        TestServer.await(() -> text(main, R.id.tv_user_name).equals(second));
    }
}
