/*
 * Tests RxHttp end to end against an in-process ApiServer, which TestServer starts before each
 * test after the stored user is cleared. The success and failure callbacks of each call write into
 * out, and await idles the main looper until an answer lands. Calls therefore run one after
 * another, and each assertion reads exactly one answer. The tests cover register and login, server
 * error codes reaching the failure callback, a password reset, and an unreachable server.
 */
package com.sina.wabei.rxhttp;

import android.os.Looper;

import com.sina.wabei.App;
import com.sina.wabei.TestServer;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Map;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RxHttpTest {
    private static final String PHONE = "13800000000";
    private ApiServer server;
    /** The last answer (HttpResponse, Map or HttpException) and the failure flag. */
    private final Object[] out = new Object[2];

    @Before
    public void setUp() throws Exception {
        App.clearUser();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerLogInAndReadTheUser() {
        register("secret1");
        // The last register parameter comes back as the server user's recommend field.
        assertEquals("10001", server.user(PHONE).get("recommend"));
        Map<?, ?> login = (Map<?, ?>) params("user_login", PHONE, "secret1");
        // The login items go into preference 15; App.getUser then returns the server's userid for
        // this phone.
        Preference.setString(15, (String) login.get("items"));
        assertEquals(server.user(PHONE).get("userid"), App.getUser().userid);
        UserInfo[] handed = new UserInfo[1];
        App.getUserInfo(u -> handed[0] = u);
        assertEquals(App.getUser().userid, handed[0].userid);
        Map<String, String> param = JsonUtils.toMap((String) login.get("param"));
        assertEquals("http://127.0.0.1:" + server.port() + "/", param.get("server_url"));
        // the session goes with every request
        RxHttp.call(null, "get_user_info", r -> out[0] = r);
        assertEquals(App.getUser().token, JsonUtils.toMap(((HttpResponse) await()).itemValue).get("token"));
    }

    @Test
    public void serverRefusalsReachFailWithTheirCode() {
        register("secret1");
        assertEquals(201002, ((HttpException) params("user_login", PHONE, "wrong")).code);
        // true is the flag this refusal passes to the failure callback, and the no-server test
        // below expects false.
        assertEquals(true, out[1]);
        assertEquals(201004, ((HttpException) sms("register")).code);
        assertEquals(201006, ((HttpException) params("user_register", "13900000000", "000000", "x", "")).code);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        register("secret1");
        sms("changepass");
        // server.sms gives the code the server issued for this phone, so the reset uses a valid
        // one.
        params("reset_password", PHONE, server.sms(PHONE), "secret2");
        assertEquals(201002, ((HttpException) params("user_login", PHONE, "secret1")).code);
        assertEquals(server.user(PHONE).get("token"), JsonUtils.toMap((String) ((Map<?, ?>) params("user_login", PHONE, "secret2")).get("items")).get("token"));
    }

    @Test
    public void noServerGivesMinusOneOnTheMainThread() throws Exception {
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // the request is refused.
        ServerSocket closed = new ServerSocket(0);
        Preference.setString(1, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        Thread[] thread = new Thread[1];
        RxHttp.call("get_check_sms", r -> out[0] = r, (flag, e) -> {
            failed(flag, e);
            thread[0] = Thread.currentThread();
        }, PHONE, "register");
        // The test expects code -1 for a request that never got a server answer.
        assertEquals(-1, ((HttpException) await()).code);
        assertEquals(false, out[1]);
        // The failure callback must have run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    private void register(String password) {
        sms("register");
        params("user_register", PHONE, server.sms(PHONE), password, "10001");
    }

    /**
     * Both helpers block until a callback fires and return either the success value or the
     * HttpException.
     */
    private Object sms(String type) {
        RxHttp.call("get_check_sms", r -> out[0] = r, this::failed, PHONE, type);
        return await();
    }

    private Object params(String action, Object... params) {
        RxHttp.callParams(action, m -> out[0] = m, this::failed, params);
        return await();
    }

    private void failed(boolean flag, HttpException e) {
        out[0] = e;
        out[1] = flag;
    }

    private Object await() {
        TestServer.await(() -> out[0] != null);
        Object answer = out[0];
        // Clearing the slot makes the next await wait for a new answer rather than return this one
        // at once.
        out[0] = null;
        return answer;
    }
}
