/*
 * Robolectric tests for the 我的 tab: the personal centre's figures, its order and service grids and
 * their links, sharing a poster, and two timing cases. setUp resets the stub server, logs in
 * 100001, and keeps both the ActivityController and the activity. This lets a test drive the
 * lifecycle or stop the server midway. tapMine runs the main looper one task at a time so a test
 * can act between answers, while openMine and tabPage wait for the page to settle. next and cell
 * check started intents and find grid cells by their label.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The personal centre (J27) and sharing an invitation poster from it (J36). */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    private StubServer server;
    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> shown;
    private MainActivity main;

    @Before
    public void setUp() {
        server = freshServer();
        logIn("100001");
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        main = shown.get();
    }

    @Test
    public void viewThePersonalCentre() {
        View mine = openMine();
        // The accounts field shows the login account.
        assertEquals("100001", text(mine, R.id.accounts));
        // 张三 (银卡会员, 1200.00 spent) is 3800 short of 金卡会员 at 5000.
        waitUntil("the upgrade hint", () -> mine.findViewById(R.id.upgrade_container).getVisibility() == View.VISIBLE);
        assertEquals("已消费1200.00元,再购", text(mine, R.id.finished_text));
        // The remaining sum prints with one decimal (5000 − 1200 = 3800.0), while the spent sum
        // prints with two.
        assertEquals("3800.0", text(mine, R.id.still_text));
        assertEquals("元即可升级金卡会员", text(mine, R.id.vip_text));
        waitUntil("the activity card", () -> mine.findViewById(R.id.user_active_container).getVisibility() == View.VISIBLE);

        // Order grid: 待付款 0, 待发货 1, 待收货 0, 已完成 1.
        RecyclerView orders = mine.findViewById(R.id.orderRecyclerView);
        // The order grid has four cells.
        waitUntil("the order grid", () -> orders.getChildCount() == 4);
        assertEquals("待发货", text(orders.getChildAt(1), R.id.textView));
        // A zero count hides the badge, and a count of 1 shows it with the number.
        assertEquals(View.GONE, orders.getChildAt(0).findViewById(R.id.badgeTextView).getVisibility());
        assertEquals(View.VISIBLE, orders.getChildAt(1).findViewById(R.id.badgeTextView).getVisibility());
        assertEquals("1", text(orders.getChildAt(3), R.id.badgeTextView));
        orders.getChildAt(1).performClick();
        // An order cell opens OrderListActivity with its label as the flag extra.
        assertEquals("待发货", next(OrderListActivity.class).getStringExtra("flag"));
        mine.findViewById(R.id.all_order).performClick();
        next(OrderListActivity.class);

        mine.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the account number on the clipboard and confirms it with a toast.
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制到剪贴板", latestToast());

        mine.findViewById(R.id.settings).performClick();
        next(PersonalInfoActivity.class);

        RecyclerView services = mine.findViewById(R.id.serviceRecyclerView);
        // There are seven cells: the six routed below plus 分享, which the next test covers.
        waitUntil("the service grid", () -> services.getChildCount() == 7);
        Object[][] routes = {{"代注册", CustumerRegisterActivity.class}, {"地址管理", AddressManagementActivity.class},
                {"我的钱包", WalletActivity.class}, {"我的业绩", PerformanceActivity.class},
                {"我的客户", MyCustomerActivity.class}, {"待发收益", BenefitActivity.class}};
        // getNextStartedActivity takes recorded starts in order, so each tap must be matched by
        // exactly the listed activity, or the following check fails.
        for (Object[] route : routes) {
            cell(services, (String) route[0]).performClick();
            next((Class<?>) route[1]);
        }
    }

    @Test
    public void shareAnInvitationPosterAndSaveIt() {
        View mine = openMine();
        RecyclerView services = mine.findViewById(R.id.serviceRecyclerView);
        waitUntil("the service grid", () -> services.getChildCount() == 7);
        cell(services, "分享").performClick();
        // 分享 opens a dialog asking which service to invite for; btn_personal picks 客服1 and closes
        // the dialog.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("邀请客服1还是客服2?", ((TextView) choice.findViewById(R.id.dialog_message)).getText().toString());
        choice.findViewById(R.id.btn_personal).performClick();
        assertTrue(!choice.isShowing());
        BannnerActivity poster = follow(main, BannnerActivity.class);
        assertEquals("客服1", poster.getIntent().getStringExtra("service"));
        // Saving before the composed image is shown is refused with a toast.
        poster.findViewById(R.id.save_banner).performClick();
        assertEquals("获取图片失败或图片已回收", latestToast());

        // 客服1 takes the second poster (1080 x 3120) with 张三 and the mini-program code drawn on it.
        ImageView image = poster.findViewById(R.id.banner_image);
        // Composition finishes asynchronously, and the ImageView holds a BitmapDrawable once it is
        // done.
        waitUntil("the composed poster", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap composed = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(1080, composed.getWidth());
        assertEquals(3120, composed.getHeight());
        // Robolectric's shadow bitmap records its draw calls in its description, so this checks
        // that a 400 × 400 bitmap was drawn at (150, 2550).
        assertTrue(shadowOf(composed).getDescription().contains("Bitmap at (150.0,2550.0) with height=400.0 and width=400.0"));

        poster.findViewById(R.id.save_banner).performClick();
        // The second save comes after composition, and the success toast is awaited.
        waitUntil("the save", () -> "图片保存成功到图库".equals(latestToast()));
    }

    @Test
    public void leavingTheCentreWhileItLoads() throws InterruptedException {
        // The condition stops the looper as soon as the nickname is shown, which leaves the later
        // answers still queued.
        View mine = tapMine(() -> shownMine() != null && "张三".equals(text(shownMine(), R.id.nickname)));
        ViewPager2 banners = mine.findViewById(R.id.viewPager);
        shown.pause().stop().destroy(); // before the activity setting (if_show_active) answers
        // The pending requests are allowed to finish after the destroy.
        waitUntil("the setting's answer", AppTestSupport::networkIdle);
        int banner = banners.getCurrentItem();
        // Four seconds of looper time are run, and the page index must not move, so nothing posted
        // after the destroy may turn the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("the two banners stop turning", banner, banners.getCurrentItem());
    }

    @Test
    public void theCentreStaysUpWhenTheNetworkDropsAfterTheUserInfo() throws InterruptedException {
        View mine = tapMine(() -> shownMine() != null);
        // The requests are answered on other threads, so this waits in real time without idling
        // the looper, and their results stay queued.
        while (!AppTestSupport.networkIdle()) {
            Thread.sleep(10); // the user info has answered; the looper has not run it yet
        }
        // Stopping the server makes the later requests fail, while the answer already received
        // still reaches the page.
        server.stop();
        waitUntil("the user info", () -> "张三".equals(text(mine, R.id.nickname)));
        waitUntil("the failed requests", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        // When the requests after the user info fail, the activity card stays hidden and the page
        // stays up.
        assertEquals(View.GONE, mine.findViewById(R.id.user_active_container).getVisibility());
    }

    /**
     * Taps 我的 and runs the main looper one task at a time until the condition holds, so the
     * answers still to come stay queued.
     */
    private View tapMine(BooleanSupplier condition) throws InterruptedException {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // A logged-in user sees five tabs, so item 4 is the last one.
        waitUntil("the bottom tabs", () -> nav.getMenu().size() == 5);
        nav.findViewById(nav.getMenu().getItem(4).getItemId()).performClick(); // 我的, the last tab
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // There is a 15 s real-time limit. When the queue is empty, the loop sleeps briefly so
        // background answers can post; otherwise it runs exactly one task and checks again, so
        // control returns as soon as the condition holds.
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        return shownMine();
    }

    private View shownMine() {
        // The fragment is null until it has been added under the tag 我的, and its view may still be
        // null after that.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("我的");
        return mine == null ? null : mine.getView();
    }

    /** Logged in, taps 我的 and waits for the centre's user info (张三). */
    private View openMine() {
        View mine = tabPage(main, "我的");
        waitUntil("the user info", () -> "张三".equals(text(mine, R.id.nickname)));
        return mine;
    }

    /** The grid cell labelled name (the cell, not its label, takes the tap). */
    private static View cell(RecyclerView grid, String name) {
        // The scan covers only the attached children, so a cell that is not laid out is not found
        // and the error names the label.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.textView))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private Intent next(Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so every call checks the next
        // start in order.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
