/*
 * Checks the news tab under Robolectric against AppServer's news list. Each test logs in a fresh
 * account, clicks tab item iv_tabbar_item_4 and waits until the ListView lv_news is enabled and
 * has child rows. Refreshes are started by synthetic touch drags on the list's BGARefreshLayout
 * parent or by calling its beginRefreshing. The list stays disabled while a refresh runs, and
 * settle advances the main looper 100 ms per round so the delayed messages of a refresh come due.
 * Tests that change server().news restore it in finally, so later tests see the full list.
 */
package com.zalnetec.yili;

import static com.zalnetec.yili.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.entity.response.News;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.ui.news.NewsDetailActivity;
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.widget.BGARefresh.BGARefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsTabListsReloadsAndOpensDetail() throws Exception {
        Activity main = loggedInMain("news_user");
        ListView lv = openNewsTab(main);

        // The first page holds exactly PAGE_SIZE items.
        assertEquals(AppServer.PAGE_SIZE, lv.getCount());
        // Row 0 shows title, subtitle and formatted time. Row 1 has no subtitle, so it yields only
        // two texts.
        assertEquals(List.of("经期吃什么好", "经期饮食小贴士", DateUtil.getFormatForNews("2026-12-15 09:00")),
                texts(lv.getChildAt(0)));
        assertEquals(List.of("为什么会痛经", DateUtil.getFormatForNews("2026-12-14 09:03")), texts(lv.getChildAt(1)));
        ImageView iv = lv.getChildAt(0).findViewById(R.id.iv_origin);
        // The thumbnail loads asynchronously. The awaited 24-pixel width is the served image's,
        // which shows that the bitmap came from the server.
        settle(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 24);

        // pulling the list down starts page 1 again: the list is disabled until the answer is shown
        pullDown(main.findViewById(R.id.BGARefreshLayout));
        // The pull disables the list at once. It is enabled again only after the answer is shown.
        assertFalse(lv.isEnabled());
        settle(lv::isEnabled);
        assertEquals(AppServer.PAGE_SIZE, lv.getCount());

        // Clicking position 1 opens the detail of the second item, id n02.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Activity detail = next(main).get();
        assertTrue(detail instanceof NewsDetailActivity);
        String url = shadowOf((WebView) detail.findViewById(R.id.wv_show)).getLastLoadedUrl();
        assertEquals(server().base + "/v1/news/detail?id=n02", url);
        // The loaded URL is fetched directly over HttpURLConnection to check that the page holds
        // the item's title and body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("为什么会痛经") && page.contains("这是资讯正文"));
        }
    }

    @Test
    public void pageOneReplacesTheListAndAnEmptyPageKeepsIt() {
        ListView lv = openNewsTab(loggedInMain("news_pages"));
        // A copy of the full list, used by finally to restore the server.
        List<Map<String, String>> all = new ArrayList<>(server().news);
        try {
            // Only the last two items are kept, so page 1 now has two rows.
            server().news.subList(0, all.size() - 2).clear();
            synchronized (server()) { // answered once the header is out
                refresh(lv);
                // 300 ms of main-looper time pass inside the block, before the server is let go on
                // with its answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
            // the list laid out while the indicator is still held shows the answer's rows
            await(() -> title(lv, 0).equals("周末去哪儿"));
            // A layout pass is forced while the list is still disabled, to check that the rows
            // shown already come from the new page.
            lv.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertFalse(lv.isEnabled());
            assertEquals("周末去哪儿", texts(lv.getChildAt(0)).get(0));
            settle(lv::isEnabled);
            // Page 1 replaces the list: two rows, not two added to the old ones.
            assertEquals(2, lv.getCount());
            assertEquals("周末去哪儿", texts(lv.getChildAt(0)).get(0));

            // With no news the refresh gets an empty page 1, and the two shown rows stay.
            server().news.clear();
            refresh(lv);
            settle(lv::isEnabled);
            assertEquals(2, lv.getCount());
            assertEquals("贫血怎么办", texts(lv.getChildAt(1)).get(0));
        } finally {
            server().news.clear();
            server().news.addAll(all);
        }
    }

    @Test
    public void pullUpLoadsTheNextPagesUntilOneComesEmpty() {
        ListView lv = openNewsTab(loggedInMain("news_more"));
        // The first pull-up loads the rest, so the count equals all server news and the last title
        // is 贫血怎么办.
        pullUp(lv);
        assertFalse(lv.isEnabled());
        settle(lv::isEnabled);
        assertEquals(server().news.size(), lv.getCount());
        assertEquals("贫血怎么办", title(lv, lv.getCount() - 1));
        // page 3 is empty: the list stays, and no further page is asked
        pullUp(lv);
        assertFalse(lv.isEnabled());
        settle(lv::isEnabled);
        assertEquals(server().news.size(), lv.getCount());
        // After the empty page no request starts, so the list is never disabled.
        pullUp(lv);
        assertTrue(lv.isEnabled());
    }

    @Test
    public void subtitleLineHiddenOnlyForItemsWithoutOne() {
        ListView lv = openNewsTab(loggedInMain("news_subtitle"));
        // Item 1 has no subtitle. A fresh view is built by passing null as the convertView.
        View withOut = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.GONE, withOut.findViewById(R.id.tv_content).getVisibility());
        // the same item view reused for an item that has a subtitle shows it again
        View reused = lv.getAdapter().getView(0, withOut, lv);
        // The adapter reuses the view passed in rather than inflating a new one.
        assertSame(withOut, reused);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_content).getVisibility());
        assertTrue(texts(reused).contains("经期饮食小贴士"));
    }

    @Test
    public void tokenClearedOnServerGoesBackToLogin() {
        Activity main = loggedInMain("news_lost");
        ListView lv = openNewsTab(main);
        // With the token gone on the server, the next request is rejected. Main then finishes,
        // starts login and clears the stored token, while the list keeps its rows.
        server().accounts.get("news_lost").token = null;
        refresh(lv);
        settle(main::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(CommonData.getToken(main));
        assertEquals(AppServer.PAGE_SIZE, lv.getCount());
    }

    /** A new user logged in through the login screen: Main. */
    private static Activity loggedInMain(String name) {
        // No profile pairs are given, only name and password.
        account(name, "secret");
        return login(name, "secret").get();
    }

    private static ListView openNewsTab(Activity main) {
        assertTrue(main instanceof Main);
        main.findViewById(R.id.iv_tabbar_item_4).performClick();
        idle();
        ListView lv = main.findViewById(R.id.lv_news);
        // Waits for the first page to be shown and the list enabled.
        settle(() -> lv.isEnabled() && lv.getChildCount() > 0);
        return lv;
    }

    /** Starts a refresh as a pull down does; the list stays disabled until the answer is shown. */
    private static void refresh(ListView lv) {
        ((BGARefreshLayout) lv.getParent()).beginRefreshing();
        // beginRefreshing disables the list synchronously, before any answer.
        assertFalse(lv.isEnabled());
    }

    private static String title(ListView lv, int position) {
        return ((News) lv.getAdapter().getItem(position)).getTitle();
    }

    /** Scrolls the list to its end and drags it up. */
    private static void pullUp(ListView lv) {
        // The drag below must start at the list's end, so the last position is selected and the
        // test waits until it is visible.
        lv.setSelection(lv.getCount() - 1);
        settle(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        View layout = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger moves from y 300 up to 100 within 100 ms, which the layout takes as a
        // pull-up.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger moves down from y 20 to 600 in 40-pixel steps, 15 moves in all, before
        // release.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /** Like AppFlow.await, but lets the app's delayed messages (the refresh's 1 s hold) come due. */
    private static void settle(BooleanSupplier condition) {
        // The first argument of await runs between checks. Here it advances the main looper 100 ms
        // each round.
        await(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)), condition);
    }
}
