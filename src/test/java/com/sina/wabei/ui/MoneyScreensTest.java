/*
 * Tests the money screens against a local ApiServer: three paged history lists with retry, the red
 * packet draw, the Alipay and phone withdrawal forms, and the withdrawals menu. setUp registers a
 * phone and keeps the server's user map, so a test can set the balance on both sides with money
 * and then read what the server deducted or recorded. Load failures are produced by pointing
 * preference key 1 at port 1 instead of the server's port. The helpers find a visible text
 * anywhere in a view tree.
 */
package com.sina.wabei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.TestServer;
import com.sina.wabei.event.InitUserEvent;
import com.sina.wabei.model.RedPacket;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.widget.listview.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {
    private ApiServer server;
    private Map<String, Object> user;
    /**
     * Slot used by call(); both the success and the error callbacks write it.
     */
    private final Object[] out = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        String phone = "13800000001";
        // Each request's reply or error lands in out, and call returns only after one of them has
        // done so.
        call(() -> RxHttp.call("get_check_sms", r -> out[0] = r, (f, e) -> out[0] = e, phone, "register"));
        call(() -> RxHttp.callParams("user_register", m -> out[0] = m, (f, e) -> out[0] = e, phone, server.sms(phone), "pw", ""));
        // out now holds the register reply; a failed register would leave an error there, and the
        // Map cast would throw.
        Preference.setString(15, (String) ((Map<?, ?>) out[0]).get("items"));
        App.clearUser();
        // The server's own map for the user: rows added to it show up in later list loads, and
        // deductions can be read from it.
        user = server.user(phone);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears the slot, runs the request, and waits until a callback fills it; the value is
     * returned for callers that need it.
     */
    private Object call(Runnable request) {
        out[0] = null;
        request.run();
        TestServer.await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Sets the balance on the server and on the app's cached user. The last Alipay case shows the
     * screen checks the cached value before it sends a request.
     */
    private void money(double money) {
        user.put("money", money);
        App.getUser().money = (float) money;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idles the main looper after setup so work the screen posted has run before the test
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A TextView under root, set visible, that reads text, or null. */
    private static View find(View root, String text) {
        // Searches children depth first and returns the first match; only when none matches is
        // root itself tested.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return root instanceof TextView && root.getVisibility() == View.VISIBLE && text.equals(((TextView) root).getText().toString()) ? root : null;
    }

    /**
     * A child below zero taps the view with that id itself, as in tap(a, R.id.tv_ok, -1);
     * otherwise it taps the child at that index.
     */
    private static void tap(Activity a, int id, int child) {
        View v = a.findViewById(id);
        (child < 0 ? v : ((ViewGroup) v).getChildAt(child)).performClick();
    }

    private static void assertError(int res, EditText editor) {
        // Compares the error the editor shows with the text of the string resource.
        assertEquals(editor.getContext().getString(res), editor.getError().toString());
    }

    /**
     * Takes one history screen through its states. A new user sees the empty text. With rows added
     * but a broken address, the screen shows retry. After retry it shows a first page of 10 rows
     * plus a footer. A failed load-more clears refreshing, and a second retry shows all 12 rows.
     * rows names the user's list on the server; empty and titles are the empty text and the header
     * labels.
     */
    private void checkList(Class<? extends TitleBarActivity> screen, String rows, int empty, int titles) {
        TitleBarActivity a = open(screen);
        TestServer.await(() -> find(a.getWindow().getDecorView(), a.getString(empty)) != null);
        // Twelve rows whose fields read the field name plus the index, from money0 to money11,
        // which leaves two rows for a second page.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> row = new HashMap<>();
            for (String field : new String[]{"type", "title", "money"}) {
                row.put(field, field + i);
            }
            ApiServer.rows(user, rows).add(row);
        }
        // Requests sent to port 1 fail, so the second screen shows the retry text.
        Preference.setString(1, "http://127.0.0.1:1/");
        TitleBarActivity b = open(screen);
        View root = b.getWindow().getDecorView();
        String retry = b.getString(R.string.load_error_retry);
        TestServer.await(() -> find(root, retry) != null);
        Preference.setString(1, "http://127.0.0.1:" + server.port() + "/");
        find(root, retry).performClick();
        ListView lv = ((PullToRefreshListView) b.findViewById(R.id.pl_list)).getRefreshableView();
        String[] header = b.getResources().getStringArray(titles);
        // Ten rows per page plus one footer item.
        TestServer.await(() -> lv.getCount() == 10 + 1);
        ViewGroup head = b.findViewById(R.id.ll_layout), row = (ViewGroup) lv.getAdapter().getView(0, null, lv);
        // The header and each row have one child per header label.
        assertEquals(header.length, head.getChildCount());
        assertEquals(header.length, row.getChildCount());
        assertNotNull(find(head, header[0]));
        assertNotNull(find(row, "money0"));
        // Scrolls near the end, then idles so the list settles before the drag.
        lv.setSelection(lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Drags from y 400 up to y 100, a 300-pixel pull-up at the bottom that starts the next
        // page. The address is broken between the down and up events, so that load fails.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        Preference.setString(1, "http://127.0.0.1:1/");
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        TestServer.await(() -> find(root, retry) != null);
        // After the failed load the list's refreshing field is back to false.
        assertFalse(ReflectionHelpers.getField(b.findViewById(R.id.pl_list), "refreshing"));
        Preference.setString(1, "http://127.0.0.1:" + server.port() + "/");
        find(root, retry).performClick();
        // Retry fetches the second page: 12 rows plus the footer, with row 11 holding money11.
        TestServer.await(() -> lv.getCount() == 12 + 1);
        assertTrue(b.findViewById(R.id.pl_list).isShown());
        assertNotNull(find(lv.getAdapter().getView(11, null, lv), "money11"));
    }

    @Test
    public void withdrawalHistoryPagesAndRetries() {
        checkList(UserWithdrawActivity.class, "cash", R.string.empty_withdraw_info, R.array.withdraw_title);
    }

    @Test
    public void incomeListPagesAndRetries() {
        checkList(TotalIncomeActivity.class, "income", R.string.empty_income_info, R.array.total_income);
    }

    @Test
    public void inviteIncomeListPagesAndRetries() {
        checkList(TotalInviteActivity.class, "invite", R.string.empty_invite_info, R.array.total_invite);
    }

    @Test
    public void redPacketSpinsShowsTheAmountUntilTheDailyCount() {
        int[] events = {0};
        Object listener = new Object() {
            @Subscribe
            public void on(InitUserEvent e) {
                events[0]++;
            }
        };
        BusProvider.regist(listener);
        RedPacketActivity a = open(RedPacketActivity.class);
        a.btnView.performClick();
        assertTrue(a.rotationY.isRunning());
        TestServer.await(() -> a.result != null);
        // Two seconds of idle let the spin finish and the result views appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.valueOf(a.result.money), a.goldValue.getText().toString());
        assertTrue(a.packetInfo.isShown());
        assertTrue(a.packetInfo.getText().toString().contains(String.format("%.2f", a.result.money)));
        assertEquals(1, events[0]);
        assertEquals(a.result.money, (Double) user.get("money"), 0.001);
        for (int i = 0; i < 3; i++) {
            call(() -> RxHttp.callItem("job_packet", RedPacket.class, p -> out[0] = p, (f, e) -> out[0] = e));
        }
        ActivityController<RedPacketActivity> left = Robolectric.buildActivity(RedPacketActivity.class).setup();
        RedPacketActivity b = left.get();
        b.btnView.performClick();
        // The screen is paused and stopped before the reply arrives and restarted after it, so the
        // result is shown once the screen is back.
        left.pause().stop();
        TestServer.await(() -> b.result != null);
        left.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(b.packetInfo.getText().toString().contains("明天再来"));
        assertEquals(1, events[0]);
        BusProvider.unregist(listener);
    }

    @Test
    public void alipayWithdrawalChecksTheFormThenSendsTheTileAmount() {
        money(15);
        // A one-entry value at key 42 gives four tiles, while the three-entry value below gives
        // three, one for each pair.
        Preference.setString(42, "[[\"1\",\"1\"]]");
        assertEquals(4, ((ViewGroup) open(WithdrawalsByPayActivity.class).findViewById(R.id.tl_cold)).getChildCount());
        Preference.setString(42, "[[\"5\",\"6\"],[\"10\",\"10\"],[\"30\",\"30\"]]");
        WithdrawalsByPayActivity a = open(WithdrawalsByPayActivity.class);
        ViewGroup tiles = a.findViewById(R.id.tl_cold);
        assertEquals(3, tiles.getChildCount());
        // The pair 5,6 shows 需6元: the second value is what the balance must cover.
        assertNotNull(find(tiles, "需6元"));
        tap(a, R.id.tl_cold, 2);
        // Tile 2 needs 30 against a balance of 15, so it toasts money_pay_so_little with 30.
        assertEquals(a.getString(R.string.money_pay_so_little, 30f), ShadowToast.getTextOfLatestToast());
        tap(a, R.id.tl_cold, 0);
        EditText name = a.findViewById(R.id.et_name_editor), account = a.findViewById(R.id.et_account1_editor),
                account2 = a.findViewById(R.id.et_account2_editor);
        // An empty form marks errors on both the name and the first account field.
        tap(a, R.id.tv_ok, -1);
        assertError(R.string.alpay_name_empty, name);
        assertError(R.string.account_empty, account);
        name.setText("张三");
        account.setText("a@b.cn");
        // The second account field differs from the first by one character.
        account2.setText("a@b.c");
        tap(a, R.id.tv_ok, -1);
        assertError(R.string.account_not_same, account2);
        account2.setText("a@b.cn");
        tap(a, R.id.tv_ok, -1);
        TestServer.await(a::isFinishing);
        // 15 minus the 6 the tile needs leaves 9, while the cash row records the amount 5 as
        // "5.00".
        assertEquals(9.0, (Double) user.get("money"), 0.001);
        assertEquals("5.00", ApiServer.rows(user, "cash").get(0).get("money"));
        // The name and account are kept at keys 24 and 25.
        assertEquals("张三", Preference.getString(24));
        assertEquals("a@b.cn", Preference.getString(25));
        money(9);
        // The cached balance of 100 passes the screen's own check, so the request is sent; the
        // server, holding 9, refuses tile 1 (10,10) with not_sufficient_funds.
        App.getUser().money = 100;
        WithdrawalsByPayActivity b = open(WithdrawalsByPayActivity.class);
        // With an account already stored, the confirm-account row is hidden.
        assertEquals(View.GONE, b.findViewById(R.id.ll_account2).getVisibility());
        tap(b, R.id.tl_cold, 1);
        tap(b, R.id.tv_ok, -1);
        TestServer.await(() -> b.getString(R.string.not_sufficient_funds).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneWithdrawalChecksTheNumberThenTakesTheAmount() {
        // Tries an empty field, seven digits, and an eleven-digit number answered with
        // mobileNum_not_support, then a valid number. 30 minus the deduction for tile 1 leaves 10.
        money(30);
        WithdrawalsByPhoneActivity a = open(WithdrawalsByPhoneActivity.class);
        EditText phone = a.findViewById(R.id.et_phone_editor);
        tap(a, R.id.tv_ok, -1);
        assertError(R.string.withdraw_phone_empty, phone);
        phone.setText("1380000");
        tap(a, R.id.tv_ok, -1);
        assertError(R.string.withdraw_phone_error, phone);
        phone.setText("12345678901");
        tap(a, R.id.tv_ok, -1);
        TestServer.await(() -> a.getString(R.string.mobileNum_not_support).equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13912345678");
        tap(a, R.id.tl_cold, 1);
        tap(a, R.id.tv_ok, -1);
        TestServer.await(a::isFinishing);
        assertEquals(10.0, (Double) user.get("money"), 0.001);
    }

    @Test
    public void withdrawalsMenuShowsTitleAndTextsOpensTheScreensAndGoesBack() {
        // The value stored at key 44 is shown under tv_cost_des1.
        Preference.setString(44, "fee44");
        WithdrawalsActivity a = open(WithdrawalsActivity.class);
        assertNotNull(find(a.findViewById(R.id.tv_withdrawals_des), a.getString(R.string.withdrawals_info)));
        assertNotNull(find(a.findViewById(R.id.tv_cost_des1), "fee44"));
        assertNotNull(find(a.findViewById(R.id.tv_cost_des2), a.getString(R.string.pay_cost_des)));
        int[] ids = {R.id.rl_phone, R.id.rl_pay, R.id.menu_open};
        Class<?>[] screens = {WithdrawalsByPhoneActivity.class, WithdrawalsByPayActivity.class, UserWithdrawActivity.class};
        // The three entries open the phone form, the Alipay form and the withdrawal history, in
        // that order.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        ViewGroup bar = a.findViewById(R.id.tb_container);
        assertEquals(a.getString(R.string.withdrawals), ((TextView) bar.getChildAt(1)).getText().toString());
        // Title bar child 1 shows the withdrawals title, and tapping child 0 finishes the screen.
        bar.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void alipayWithdrawalShowsTheMessageOfTheServersRefusal() {
        money(100);
        String[] names = {"Tom", "张"};
        int[] messages = {R.string.chinese_name_info, R.string.payee_name_len_error};
        for (int i = 0; i < names.length; i++) {
            WithdrawalsByPayActivity a = open(WithdrawalsByPayActivity.class);
            ((EditText) a.findViewById(R.id.et_name_editor)).setText(names[i]);
            ((EditText) a.findViewById(R.id.et_account1_editor)).setText("a@b.cn");
            ((EditText) a.findViewById(R.id.et_account2_editor)).setText("a@b.cn");
            tap(a, R.id.tl_cold, 0);
            tap(a, R.id.tv_ok, -1);
            String message = a.getString(messages[i]);
            TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(100.0, (Double) user.get("money"), 0.001);
    }
}
