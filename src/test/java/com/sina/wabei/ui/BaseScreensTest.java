/*
 * Checks base UI parts in Robolectric without a server. ArticleDetailActivity hosts a fragment
 * class named in its intent, and a ToolBar annotation adds a title bar. MyProgressDialog is built
 * with each of its two constructors, and ExitDialog shows ad content and has an exit action. The
 * open helper goes through ArticleDetailActivity.toActivity from a plain caller and replays the
 * intent it started, so the hosted fragment gets the Bundle the caller passed.
 */
package com.sina.wabei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.wabei.R;
import com.sina.wabei.ui.dialog.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * The annotation gives this fragment a title bar reading app_name. Its body is a TextView
     * showing the "text" argument, which proves the Bundle arrived.
     */
    @TitleBarActivity.ToolBar(title = R.string.app_name)
    public static class TitledFragment extends TitleBarFragment {
        @Override
        public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(context);
            text.setText(getArguments().getString("text"));
            return text;
        }
    }

    private static ActivityController<ArticleDetailActivity> open(Class<?> target, Bundle bundle) {
        // A plain activity is enough as the caller; only the intent it starts is used.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.toActivity(caller, (Class<? extends Fragment>) target, bundle);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<ArticleDetailActivity> controller =
                Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        // Idling the main looper runs the pending fragment transaction, so the fragment and its
        // view exist when the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void articleDetailActivityHostsTheFragmentWithTheBundleUnderItsTitleBar() {
        Bundle bundle = new Bundle();
        bundle.putString("text", "hello");
        ArticleDetailActivity activity = open(TitledFragment.class, bundle).get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(fragment instanceof TitledFragment);
        assertEquals("hello", fragment.getArguments().getString("text"));
        View root = fragment.getView();
        assertTrue(root.findViewById(R.id.tb_container) != null);
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) ((ViewGroup) root.findViewById(R.id.tb_container)).getChildAt(1)).getText().toString());
        ((ViewGroup) root.findViewById(R.id.tb_container)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void articleDetailActivityFinishesForAClassThatIsNoFragment() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // CLASS_TAG names String, which is not a Fragment, so the activity finishes during setup.
        Intent intent = new Intent(caller, ArticleDetailActivity.class).putExtra(ArticleDetailActivity.CLASS_TAG, String.class.getName());
        assertTrue(Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void progressDialogShowsItsMessageWithEitherConstructorAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyProgressDialog byRes = new MyProgressDialog(activity, R.string.app_name);
        MyProgressDialog byText = new MyProgressDialog(activity, "wait");
        byText.setProgressInfo("wait more");
        byRes.show();
        byText.show();
        assertEquals(activity.getString(R.string.app_name), ((TextView) byRes.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("wait more", ((TextView) byText.findViewById(R.id.tv_message)).getText().toString());
        byRes.dismiss();
        assertFalse(byRes.isShowing());
        assertTrue(byText.isShowing());
    }

    @Test
    public void exitDialogShowsAnAdClosesAndExitFinishesAll() {
        MyActivity first = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyActivity second = Robolectric.buildActivity(MyActivity.class).setup().get();
        ExitDialog dialog = new ExitDialog(second, new NativeADDataRef() {
            public String getIconUrl() { return null; }
            public String getImgUrl() { return null; }
            public String getTitle() { return "ad"; }
            public String getDesc() { return "about"; }
            public void onClicked(View view) { }
        }, "open");
        dialog.show();
        // Each text is followed by one space, giving "ad about open ".
        String shown = "";
        for (int id : new int[]{R.id.tv_name, R.id.tv_content, R.id.tv_ad}) {
            shown += ((TextView) dialog.findViewById(id)).getText() + " ";
        }
        assertEquals("ad about open ", shown);
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        dialog.findViewById(R.id.tv_exit).performClick();
        assertTrue(first.isFinishing() && second.isFinishing());
    }
}
