/*
 * Tests MessageActivity's two pages, notices and messages, against a local ApiServer's message
 * list. Each page is a frame whose children change visibility between list, progress, empty and
 * error views. The helpers wait for the progress child to hide, then force a layout pass on the
 * RecyclerView so rows can be read by adapter position. The tests cover opening a message's
 * detail, loading further pages, and the empty state.
 */
package com.sina.wabei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ldzs.recyclerlibrary.PullToRefreshRecyclerView;
import com.sina.wabei.R;
import com.sina.wabei.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The frame of page 0 (notices) or 1 (messages) once loaded: list, progress, empty text, error text. */
    private static ViewGroup frame(int page) {
        // A new activity on every call. The page fragment is found by the tag FragmentPagerAdapter
        // gives its pages: android:switcher:<pager id>:<position>.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewGroup frame = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_message + ":" + page)
                .getView().findViewById(R.id.fv_frame);
        // The progress child turning GONE means the first load has ended, whether with rows,
        // nothing, or an error.
        TestServer.await(() -> frame.getChildAt(1).getVisibility() == View.GONE);
        return frame;
    }

    private static View row(ViewGroup frame, int position) {
        PullToRefreshRecyclerView list = (PullToRefreshRecyclerView) frame.getChildAt(0);
        // Scrolls the target into range, then measures and lays the list out at 480 by 800 so a
        // view holder exists for that position; without a layout pass no holder would be found.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(ViewGroup frame, int position) {
        return ((TextView) row(frame, position).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void showsBothListsAndOpensOnlyMessagesThatCanBeViewed() {
        assertEquals("系统维护通知", title(frame(0), 0));
        ViewGroup messages = frame(1);
        assertEquals("欢迎加入", title(messages, 0));
        row(messages, 1).performClick(); // can_view 0
        // The frame's context is the hosting MessageActivity.
        MessageActivity activity = (MessageActivity) messages.getContext();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(messages, 0).performClick();
        // The viewable message starts MessageDetailActivity, whose title and content come through
        // this intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        assertEquals("欢迎加入", ((TextView) detail.findViewById(R.id.tv_title)).getText() + "");
        assertEquals("阅读、分享、邀请好友都能赚钱，快去试试吧。", ((TextView) detail.findViewById(R.id.tv_content)).getText() + "");
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilThereIsNoMore() {
        // Nine more notices. With the ones the server already holds, the first page shows ten rows
        // plus one footer item.
        for (int i = 0; i < 9; i++) {
            server.message(1, "通知 " + i, "内容 " + i, 0);
        }
        ViewGroup notices = frame(0);
        PullToRefreshRecyclerView list = (PullToRefreshRecyclerView) notices.getChildAt(0);
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // Lays the list out before scrolling so scrollBy has children to move.
        row(notices, 0);
        // Scrolling far past the end reaches the footer and loads the next page. The count becomes
        // 12 rows plus the footer, and the footer at position 12 reads 没有更多了.
        list.scrollBy(0, 100000);
        TestServer.await(() -> list.getAdapter().getItemCount() == 12 + 1);
        assertEquals("新手任务上线", title(notices, 10));
        assertEquals("没有更多了", ((TextView) row(notices, 12)).getText().toString());
    }

    @Test
    public void anEmptyListShowsTheEmptyState() {
        // Empties the server's list before the screen loads, so the first load returns nothing:
        // the list child hides and the empty child shows.
        server.messages().clear();
        ViewGroup notices = frame(0);
        assertEquals(View.GONE, notices.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, notices.getChildAt(2).getVisibility());
    }
}
