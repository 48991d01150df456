/*
 * Tests the feedback screen and the Baidu offer wall against a local ApiServer, with a user
 * registered in setUp. Feedback is sent either as text or as a picked image. Each send test waits
 * for the screen to finish, then reads the server's stored feedback for its type, content or
 * picture bytes, and user id.
 */
package com.sina.wabei.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.OffersView;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.TestServer;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RxHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackAndOfferWallTest {
    private static final String PHONE = "13800000000";
    private ApiServer server;
    /**
     * Built after registration in every setUp.
     */
    private FeedBackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The reply is ignored; the next line waits for the server to have issued a code instead.
        RxHttp.call("get_check_sms", r -> { }, null, PHONE, "register");
        TestServer.await(() -> server.sms(PHONE) != null);
        // The callback stores the items value under key 15, and the next line waits for it to
        // appear.
        RxHttp.callParams("user_register", m -> Preference.setString(15, (String) m.get("items")), null, PHONE, server.sms(PHONE), "secret", "");
        TestServer.await(() -> Preference.getString(15) != null);
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCounterFollowsTheTextAndTheButtonIsOffPast140() {
        EditText editor = activity.findViewById(R.id.et_editor);
        TextView count = activity.findViewById(R.id.tv_count);
        // A 140-character string made from a zero-filled char array. The counter reads length/140,
        // and the button stays enabled at 140 and turns off at 141.
        editor.setText(new String(new char[140]).replace('\0', 'a'));
        assertEquals("140/140", count.getText() + "");
        assertTrue(activity.findViewById(R.id.cv_confirmation).isEnabled());
        editor.append("b");
        assertEquals("141/140", count.getText() + "");
        assertFalse(activity.findViewById(R.id.cv_confirmation).isEnabled());
    }

    @Test
    public void anEmptyTextIsRefusedAndAFilledOneIsSent() {
        // With nothing typed, the click only toasts feed_back_empty.
        activity.findViewById(R.id.cv_confirmation).performClick();
        assertEquals(App.a(R.string.feed_back_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_editor)).setText("很好用");
        activity.findViewById(R.id.cv_confirmation).performClick();
        TestServer.await(activity::isFinishing);
        // The first stored feedback holds type text, the content as typed, and the registered
        // user's id.
        Map<String, Object> sent = server.feedback().get(0);
        assertEquals(Arrays.asList("text", "很好用", server.user(PHONE).get("userid")),
                Arrays.asList(sent.get("type"), sent.get("content"), sent.get("userid")));
    }

    @Test
    public void aPickedImageIsUploadedAsAPicture() throws Exception {
        // Registers a gallery that resolves ACTION_PICK for images, so the upload click has an
        // activity to start.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        activity.findViewById(R.id.iv_upload).performClick();
        // A three-byte temp file is returned as the picked image; the server must store exactly
        // those bytes under picture.
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        TestServer.await(activity::isFinishing);
        assertEquals("picture", server.feedback().get(0).get("type"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) server.feedback().get(0).get("picture"));
    }

    @Test
    public void theOfferWallGetsTheUserIdAndShowsItsView() {
        BaiduWallActivity wall = Robolectric.buildActivity(BaiduWallActivity.class).setup().get();
        // The wall passes the user id to OffersManager, read back from its static userName field
        // by reflection. Its OffersView is the first child of rl_baidu_wall.
        assertEquals(server.user(PHONE).get("userid"), ReflectionHelpers.getStaticField(OffersManager.class, "userName"));
        assertTrue(((RelativeLayout) wall.findViewById(R.id.rl_baidu_wall)).getChildAt(0) instanceof OffersView);
    }
}
