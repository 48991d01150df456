/*
 * Robolectric tests for the news home: where NewsFragment gets its channels (server, then
 * database, then asset), how each NewsListFragment loads and pages articles, its empty and error
 * states, the channel menu, and what tapping an article opens. start() attaches NewsFragment to a
 * plain activity and waits for the tab adapter; select() steps the pager through its selection
 * delay; pullUp() swipes the list's end to request the next page. Network answers arrive on other
 * threads and are queued to the paused main looper, so awaitPending and awaitAnswer bridge the two
 * before asserting. Expected names and titles are those served by TestServer.
 */
package com.sina.wabei.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.TestServer;
import com.sina.wabei.db.DbHelper;
import com.sina.wabei.list.SimpleFragmentStatePagerAdapter;
import com.sina.wabei.list.ChannelTabAdapter;
import com.sina.wabei.model.Article;
import com.sina.wabei.model.ChannelItem;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.ui.ArticleDetailActivity;
import com.sina.wabei.ui.ArticleDetailFragment;
import com.sina.wabei.ui.ShareListActivity;
import com.sina.wabei.ui.WebViewActivity;
import com.sina.wabei.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the paused main looper's clock by ms and runs what comes due, so delayed posts can
     * be stepped to the millisecond.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops one recorded started-activity intent, or null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The news screen in a plain activity, once its channels are set up. */
    private static NewsFragment start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsFragment news = new NewsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        // The tab adapter stays null until channels are set, so this wait marks the fragment as
        // ready.
        TestServer.await(() -> tabs(news) != null);
        return news;
    }

    private static ChannelTabAdapter tabs(NewsFragment news) {
        return (ChannelTabAdapter) ((RecyclerView) news.getView().findViewById(R.id.rl_tab_layout)).getAdapter();
    }

    private static ViewPager pager(NewsFragment news) {
        return news.getView().findViewById(R.id.vp_pager);
    }

    private static NewsListFragment page(NewsFragment news, int i) {
        // Reads the fragment for position i from the pager adapter; tests inspect its mAdapter to
        // see whether a page loaded.
        return (NewsListFragment) ((SimpleFragmentStatePagerAdapter) pager(news).getAdapter()).getItem(i);
    }

    /** Selects page i once the first selection's delay passed; returns its list after the load delay. */
    private static NewsListFragment select(NewsFragment news, int i) {
        // Trace: 300 ms lets the first selection's delay pass; after setCurrentItem, 299 ms leaves
        // the page unloaded and 1 more ms reaches the 300 ms load delay.
        idle(300);
        pager(news).setCurrentItem(i);
        idle(299);
        assertNull(page(news, i).mAdapter);
        idle(1);
        return page(news, i);
    }

    private static ViewGroup frame(NewsListFragment list) {
        return list.getView().findViewById(R.id.fv_frame);
    }

    private static ListView rows(NewsListFragment list) {
        // Frame child 0 is the pull-to-refresh wrapper; its refreshable view is the ListView
        // holding the rows.
        return ((PullToRefreshListView) frame(list).getChildAt(0)).getRefreshableView();
    }

    /** The frame's state view i (1 progress, 2 empty text, 3 error text) once it shows. */
    private static TextView state(NewsListFragment list, int i) {
        // State views are switched on asynchronously, so this waits until view i is visible before
        // returning it.
        TestServer.await(() -> frame(list).getChildAt(i).getVisibility() == View.VISIBLE);
        return (TextView) frame(list).getChildAt(i);
    }

    /** Waits up to 5 s for a task, such as an answer, to reach the main looper, without running it. */
    private static void awaitPending() throws InterruptedException {
        // Loops only while the main looper has nothing queued; it returns as soon as a task is
        // queued, leaving it unrun, or silently after 5 s.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
    }

    /** Waits for an answer to reach the main looper, then runs it. */
    private static void awaitAnswer() throws InterruptedException {
        // The first idle(0) runs what is already due, the wait lets the answer be queued, and the
        // second idle(0) runs it.
        idle(0);
        awaitPending();
        idle(0);
    }

    private static void pullUp(NewsListFragment list) {
        ListView lv = rows(list);
        // Selecting the second-last row scrolls the list to its end, and 20 ms of idling lets that
        // settle.
        lv.setSelection(lv.getCount() - 2);
        idle(20);
        long t = SystemClock.uptimeMillis();
        // A press at y 400 released at y 100 within 20 ms is a 300-pixel upward swipe at the
        // list's end.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    private static String names(List<ChannelItem> items) {
        StringBuilder s = new StringBuilder();
        for (ChannelItem item : items) {
            s.append(item.name).append(' ');
        }
        // Joins with single spaces and trims the last one; an empty list gives "".
        return s.toString().trim();
    }

    @Test
    public void channelsComeFromTheServerThenFromTheDatabaseElseFromTheAsset() throws Exception {
        // With the server up, all eight channels reach both the tabs and the database, stored in
        // sort order.
        ApiServer server = TestServer.start();
        NewsFragment news = start();
        String all = "推荐 热点 社会 娱乐 科技 财经 体育 健康";
        assertEquals(all, names(tabs(news).getItems()));
        assertEquals(8, pager(news).getAdapter().getCount());
        assertEquals(all, names(new ChannelItem().getLists(null, null, "sort ASC")));
        // With the server stopped, channels come from the database, so clearing is_use on row 7
        // leaves seven tabs without 健康.
        server.stop();
        DbHelper.get().execSQL("UPDATE channel SET is_use = 0 WHERE id = ?", new Object[]{7});
        assertEquals("推荐 热点 社会 娱乐 科技 财经 体育", names(tabs(start()).getItems()));
        // With the table empty, the asset supplies all eight channels again and they are written
        // back as eight in-use rows.
        DbHelper.get().delete(DbHelper.CHANNEL, null, null);
        assertEquals(all, names(tabs(start()).getItems()));
        assertEquals(8, new ChannelItem().getLists("is_use = ?", new String[]{"1"}, null).size());
        DbHelper.get().delete(DbHelper.CHANNEL, null, null);
        // answerBare serves channel/list and sets the flag once it answered; after that answer
        // runs, the tab adapter is still null.
        AtomicBoolean answered = TestServer.answerBare(TestServer.start(), "channel/list");
        NewsFragment bare = new NewsFragment();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, bare).commitNow();
        TestServer.await(answered::get);
        awaitAnswer();
        assertNull(tabs(bare));
    }

    @Test
    public void aSelectedChannelLoadsItsFirstPageAndPullingUpAppendsTheNext() throws Exception {
        TestServer.start();
        NewsFragment news = start();
        NewsListFragment list = select(news, 1);
        // The first page holds 10 articles and one pull-up brings the count to 12, with titles
        // numbered from 1.
        TestServer.await(() -> list.mAdapter != null);
        assertEquals(10, list.mAdapter.getCount());
        assertEquals("热点新闻 1", list.mAdapter.getItem(0).title);
        pullUp(list);
        TestServer.await(() -> list.mAdapter.getCount() == 12);
        assertEquals("热点新闻 12", list.mAdapter.getItem(11).title);
    }

    @Test
    public void anAnswerForAPageThatLeftThePagerIsDropped() throws Exception {
        TestServer.start();
        NewsFragment news = start();
        NewsListFragment gone = select(news, 1);
        // The answer for page 1 is queued but not run before the jump, so it is handled after page
        // 1's view is gone.
        awaitPending();
        // Jumping without animation to page 5 destroys page 1's view, as asserted next.
        pager(news).setCurrentItem(5, false);
        assertNull(gone.getView());
        idle(300);
        NewsListFragment kept = page(news, 5);
        TestServer.await(() -> kept.mAdapter != null);
        pullUp(kept);
        // recycler() runs after the pull-up request but before its answer; once that answer runs,
        // mAdapter is still null.
        kept.recycler();
        awaitAnswer();
        assertNull(kept.mAdapter);
    }

    @Test
    public void anEmptyChannelShowsTheEmptyTextAndAFailedPageIsRetried() throws Exception {
        ApiServer server = TestServer.start();
        NewsFragment news = start();
        // Channel 7 has no articles, so state view 2 shows empty_article_info.
        assertEquals(app.getString(R.string.empty_article_info), state(select(news, 7), 2).getText().toString());
        NewsListFragment list = select(news, 1);
        TestServer.await(() -> list.mAdapter != null);
        // With the server stopped, the pull-up fails and state view 3 appears; after restarting,
        // tapping it loads the list to 12 rows and shows the list again.
        server.stop();
        pullUp(list);
        TextView retry = state(list, 3);
        TestServer.start();
        retry.performClick();
        TestServer.await(() -> list.mAdapter.getCount() == 12);
        assertEquals(View.VISIBLE, frame(list).getChildAt(0).getVisibility());
    }

    private static void drag(GridView grid, int from, int to) {
        // Presses the cell at from, moves through each following cell up to to at 10 ms steps,
        // then releases on to's cell at t + 100.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        for (int i = from + 1; i <= to; i++) {
            View c = grid.getChildAt(i);
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, c.getLeft() + 5, c.getTop() + 5, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
    }

    @Test
    public void theChannelMenuSortsAddsAndSwitchesChannels() throws Exception {
        TestServer.start();
        NewsFragment news = start();
        View root = news.getView(), block = root.findViewById(R.id.view_block), panel = root.findViewById(R.id.sv_edit_panel);
        View toggle = root.findViewById(R.id.iv_add_category), sort = root.findViewById(R.id.tv_sort_item);
        GridView edit = root.findViewById(R.id.dv_sort_items), add = root.findViewById(R.id.dv_add_items);
        // The first 300 ms let the initial selection's delay pass before the menu is used.
        idle(300);
        toggle.performClick();
        // Each toggle waits 1 s for the panel animation: open means block visible and translationY
        // 0; closed means block GONE and the panel moved up by its height.
        idle(1000);
        assertEquals(View.VISIBLE + " 0.0", block.getVisibility() + " " + panel.getTranslationY());
        toggle.performClick();
        idle(1000);
        assertEquals(View.GONE + " " + -panel.getHeight(), block.getVisibility() + " " + (int) panel.getTranslationY());
        toggle.performClick();
        idle(1000);
        // tv_sort_item turns on edit mode; five clicks at position 1 of the edit grid leave 4
        // channels there and 4 in the add grid.
        sort.performClick();
        for (int i = 0; i < 5; i++) {
            edit.performItemClick(null, 1, 0);
        }
        assertEquals("4 4", edit.getAdapter().getCount() + " " + add.getAdapter().getCount());
        add.performItemClick(null, 0, 0);
        idle(100);
        // Adds the first available channel back, then drags edit cell 0 to cell 2 before closing
        // the menu.
        drag(edit, 0, 2);
        toggle.performClick();
        idle(1000);
        String order = "财经 体育 推荐 健康 热点";
        // Closing the menu applies the edited order to the tabs, the in-use database rows and the
        // pager, which keeps 5 pages with page 2 selected.
        assertEquals(order, names(tabs(news).getItems()));
        assertEquals(order, names(new ChannelItem().getLists("is_use = ?", new String[]{"1"}, "sort ASC")));
        assertEquals(5, pager(news).getAdapter().getCount());
        assertEquals(2, pager(news).getCurrentItem());
        toggle.performClick();
        idle(1000);
        sort.performClick();
        // Clicking an edit-grid item while sorting closes the menu and selects that channel's
        // page, here page 3.
        edit.performItemClick(null, 3, 0);
        idle(1000);
        assertEquals(View.GONE, block.getVisibility());
        assertEquals(3, pager(news).getCurrentItem());
    }

    @Test
    public void tappingAnArticleOpensItsScreenByItsType() throws Exception {
        TestServer.start();
        NewsListFragment list = select(start(), 1);
        TestServer.await(() -> list.mAdapter != null);
        ListView lv = rows(list);
        // Row 2 opens ArticleDetailFragment with article 103 of category 1; row 1 opens article
        // 102.
        lv.performItemClick(null, 2, 0);
        Intent detail = next();
        assertEquals(ArticleDetailFragment.class.getName(), detail.getStringExtra("class"));
        Article article = detail.getParcelableExtra("item");
        assertEquals("103 1", article.id + " " + article.catid);
        lv.performItemClick(null, 1, 0);
        assertEquals("102", ((Article) next().getParcelableExtra("item")).id);
        // Row 4 shows article_link_error, row 5 starts nothing, and row 0 opens WebViewActivity
        // with that item's url.
        lv.performItemClick(null, 4, 0);
        assertEquals(app.getString(R.string.article_link_error), ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 5, 0);
        assertNull(next());
        lv.performItemClick(null, 0, 0);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(list.mAdapter.getItem(0).url, web.getStringExtra("url"));
    }

    @Test
    public void theArticleScreenShowsTheArticleAndItsShareActionOpensTheShareList() throws Exception {
        ApiServer server = TestServer.start();
        Article article = new Article();
        article.id = "103";
        article.title = "热点新闻 3";
        // The server's port is used so the article URL points at TestServer.
        article.url = "http://127.0.0.1:" + server.port() + "/article/103";
        Bundle args = new Bundle();
        args.putParcelable("item", article);
        ArticleDetailActivity.toActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get(), ArticleDetailFragment.class, args);
        ArticleDetailActivity screen = Robolectric.buildActivity(ArticleDetailActivity.class, next()).setup().get();
        // Child 0 of the detail fragment's view is its WebView; the title is the second child of
        // tb_container.
        ViewGroup view = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
        assertEquals(article.title, ((TextView) ((ViewGroup) view.findViewById(R.id.tb_container)).getChildAt(1)).getText().toString());
        assertEquals(article.url, shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
        // The share menu starts ShareListActivity with a ShareInfo carrying the article's id and
        // title.
        view.findViewById(R.id.menu_share).performClick();
        Intent share = next();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        ShareInfo info = share.getParcelableExtra("share_info");
        assertEquals("103 热点新闻 3", info.id + " " + info.title);
    }
}
