/*
 * Drives the server-decorated screens of the app under Robolectric: the home tab, a page opened
 * from a home menu entry, and the "more" tab. Each test builds MainActivity or DiyActivity, waits
 * for the page to load, then checks what each component row shows and which screen a tap starts.
 * The helpers are used together: pageOnTab gets a loaded page, row reaches one component's
 * laid-out view, and tap or performClick triggers a launch. assertOpened then takes that launch
 * from the activity's started-intent queue, so the queue is empty again before the next tap.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.R;
import com.obvazo.lab.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The server-decorated pages: the 首页 tab (J4), a decorated page opened by its route (J5) and the
 * "more" tab (J7). The screen is tall enough to lay out every component of a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeAndPagesTest {

    /**
     * Reassigned before every test, so each test starts from the server state that freshServer()
     * returns.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    @Test
    public void browseTheHomePageAndOpenWhatItShows() {
        // The controller is kept so the test can later drive the activity through pause, stop and
        // destroy.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        View page = pageOnTab(main, "首页");
        assertEquals("首页", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_container).getVisibility());
        RecyclerView rows = page.findViewById(R.id.pic_container);

        // Row 1 of the home page holds the picture swiper.
        ViewPager2 swiper = row(rows, 1).findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, swiper.getVisibility());
        assertEquals(3, swiper.getAdapter().getItemCount());
        // It turns every 3 s (each turn restarts the count once its scroll settles), then wraps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(1, swiper.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, swiper.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With 3 pictures, the turn after picture 2 goes back to index 0.
        assertEquals("the swiper wraps to its first picture", 0, swiper.getCurrentItem());

        // The label's direct parent (one level up) is the view that handles the click.
        tap(row(rows, 2), "五常大米", 1);
        assertOpened(main, GoodsDetailActivity.class, "1");
        // Row 3 is a picture; clicking it opens goods 5.
        row(rows, 3).findViewById(R.id.pic).performClick();
        assertOpened(main, GoodsDetailActivity.class, "5");
        View goods = row(rows, 4);
        assertNotNull(viewWithText(goods, "￥ 128.00"));
        tap(goods, "高山绿茶 250g", 2);
        assertOpened(main, GoodsDetailActivity.class, "2");

        // Once the page is gone the swiper stops (a turn already due may still land).
        shown.pause().stop().destroy();
        // The first 3.5 s lets a turn that was already scheduled land before the picture is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        int picture = swiper.getCurrentItem();
        // 7 s would cover two more 3 s turns if the swiper were still running, so an unchanged
        // index shows it has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(picture, swiper.getCurrentItem());
    }

    @Test
    public void tappingTheHomeTabAgainReloadsItAndShowsANetworkFailure() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = pageOnTab(main, "首页");
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipeRefreshLayout);
        // Stopping the server makes the reload that follows fail.
        server.stop();
        Thread.sleep(600); // MainActivity times double taps (500 ms) by the wall clock
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Clicks the view of the already selected tab inside the bar, which reselects the home tab
        // and starts a reload.
        nav.findViewById(nav.getSelectedItemId()).performClick();
        // The spinner shows at once because the reload begins synchronously with the click.
        assertTrue(refresh.isRefreshing());
        waitUntil("the failure", () -> "网络错误".equals(latestToast()));
        // The failure ends the refresh, and the title loaded earlier stays on the page.
        assertFalse(refresh.isRefreshing());
        assertEquals("首页", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void openADecoratedPageFromTheHomeMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = pageOnTab(main, "首页");
        // Row 2 is the home menu; tapping its 新品专区 entry opens DiyActivity with id 2.
        tap(row(home.findViewById(R.id.pic_container), 2), "新品专区", 1);
        DiyActivity diy = follow(main, DiyActivity.class);
        assertEquals("2", diy.getIntent().getStringExtra("id"));

        TextView title = diy.findViewById(R.id.title);
        waitUntil("the page", () -> "新品专区".equals(title.getText().toString()));
        // Unlike the home page, this decorated page hides the search bar.
        assertEquals(View.GONE, diy.findViewById(R.id.search_container).getVisibility());
        // The server lists this page's goods before its picture; the page shows them in key order.
        RecyclerView rows = diy.findViewById(R.id.pic_container);
        RecyclerView goods = row(rows, 1).findViewById(R.id.goods_container);
        // The goods list inside row 1 is populated after the page itself, so the test waits for
        // its three children.
        waitUntil("the goods", () -> goods.getChildCount() == 3);
        assertEquals("无线蓝牙耳机", goodsName(goods, 0));
        assertEquals("野生蜂蜜 500g", goodsName(goods, 1));
        assertEquals("高山绿茶 250g", goodsName(goods, 2));
        row(rows, 0).findViewById(R.id.pic).performClick();
        assertOpened(diy, GoodsDetailActivity.class, "6");
    }

    @Test
    public void browseTheMoreTabAndFollowItsMenu() {
        // The "more" tab is opened while logged in as account 100001.
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = pageOnTab(main, "more");
        assertEquals("更多", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.search_container).getVisibility());
        RecyclerView rows = page.findViewById(R.id.pic_container);

        tap(row(rows, 1), "保温杯", 1);
        assertOpened(main, GoodsDetailActivity.class, "4");
        row(rows, 0).findViewById(R.id.pic).performClick();
        assertOpened(main, DiyActivity.class, "2");
        // Row 2 holds a goods list whose first entry is checked by name.
        RecyclerView goods = row(rows, 2).findViewById(R.id.goods_container);
        assertEquals("纯棉短袖T恤", goodsName(goods, 0));
    }

    /** Taps the tab with this title once the server's tabs are up and returns its loaded page. */
    private static View pageOnTab(MainActivity main, String tab) {
        // tabPage returns the tab's page before its data arrives; an empty title means the load
        // has not finished.
        View page = tabPage(main, tab);
        TextView title = page.findViewById(R.id.title);
        waitUntil("the page of " + tab, () -> title.getText().length() > 0);
        return page;
    }

    /** The laid-out row of a page's component at this position (components in key order). */
    private static View row(RecyclerView rows, int position) {
        // A position has no view holder until the RecyclerView has laid out that row, so the
        // lookup is repeated until it succeeds, then done once more to return the view.
        waitUntil("component " + position, () -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view that many levels above the label showing this text (the row that listens). */
    private static void tap(View root, String text, int up) {
        // Fails with the missing text in the message instead of a NullPointerException further on.
        View view = viewWithText(root, text);
        assertNotNull("no " + text, view);
        for (int i = 0; i < up; i++) {
            // For example, up = 1 clicks the label's parent and up = 2 clicks its grandparent.
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static String goodsName(RecyclerView goods, int position) {
        return ((TextView) goods.getChildAt(position).findViewById(R.id.goods_name)).getText().toString();
    }

    private static void assertOpened(Activity from, Class<?> screen, String id) {
        // getNextStartedActivity removes the intent from the queue, so a later call sees the
        // launch after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        // Requires exactly one launch, so a tap that started two screens fails here.
        assertTrue(shadowOf(from).getNextStartedActivity() == null);
    }
}
