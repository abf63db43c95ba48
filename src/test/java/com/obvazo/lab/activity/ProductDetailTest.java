/*
 * Robolectric tests of the product page against a fresh stub server per test. open() builds
 * GoodsDetailActivity with an "id" extra and keeps its controller in shown so that a test can take
 * it through destroy. It waits until the title is filled or the activity is finishing. spec()
 * forces a layout on the popup's spec list so its rows exist to be clicked, while detail() and
 * cart() read the server's state back through new view models. Tests that look at the cart badge,
 * favourites or the cart log in first.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.goods.GoodsDetailResponse;
import com.obvazo.lab.model.shopcart.ShopCart;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.viewmodel.product.ProductDetailViewModel;
import com.obvazo.lab.viewmodel.shopcart.ShopCartViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The product page: jobs J14 (details), J15 (favourite), J16 (add to cart), J17 (buy now). */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    private StubServer server;
    /**
     * The controller of the page most recently built by open(); viewProductDetails uses it to
     * pause, stop and destroy that page.
     */
    private ActivityController<GoodsDetailActivity> shown;

    @Before
    public void setUp() {
        server = freshServer();
    }

    @Test
    public void viewProductDetails() {
        logIn("100001");
        GoodsDetailActivity page = open("1");
        assertEquals("￥89.00", text(page, R.id.tv_product_price));
        assertEquals("原价: ￥109.00", text(page, R.id.origin_price));
        assertEquals("5kg", text(page, R.id.desc));
        assertEquals("共2种规格可选", text(page, R.id.desc_content));
        assertEquals(R.mipmap.unlike, icon(page.findViewById(R.id.collect)));
        TextView badge = page.findViewById(R.id.badgeTextView);
        // The badge is only checked once it becomes visible, because its count arrives separately
        // from the product.
        waitUntil("the cart badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        page.findViewById(R.id.desc_container).performClick();
        assertEquals("有机五常大米 5kg", text(page, R.id.productName));
        assertEquals("￥89.00", text(page, R.id.productPrice));
        assertEquals("库存: 200", text(page, R.id.productStock));
        spec(page, 0); // tapping the pre-selected spec deselects it and keeps it as the choice
        assertEquals("5kg", text(page, R.id.desc));
        // Picking the second spec updates the chosen spec on the page and the popup's price and
        // stock together.
        spec(page, 1);
        assertEquals("10kg", text(page, R.id.desc));
        assertEquals("￥168.00", text(page, R.id.productPrice));
        assertEquals("库存: 80", text(page, R.id.productStock));

        page.findViewById(R.id.shopcart_container).performClick();
        // The cart button starts MainActivity rather than a cart screen; the fragment_tag extra
        // names the tab to show.
        Intent cart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("shopcart", cart.getStringExtra("fragment_tag"));

        // Its two slider images stop turning once the page is gone.
        ViewPager2 slider = page.findViewById(R.id.viewPager);
        // The slider's position is read after destroy. Four seconds of looper time then pass, and
        // an unchanged position shows that no timer is still moving it.
        shown.pause().stop().destroy();
        int image = slider.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(image, slider.getCurrentItem());
    }

    @Test
    public void unknownProductIsReportedAndClosed() {
        // open() stops waiting once the page is finishing, so it returns for this unknown id.
        GoodsDetailActivity page = open("99");
        assertEquals("商品不存在或已下架", latestToast());
        assertTrue(page.isFinishing());

        server.stop(); // every request of the page fails, the stock setting's too
        GoodsDetailActivity offline = open("1");
        // Idling after the network falls quiet runs the failure callbacks that were posted to the
        // main looper, so the toast and the finish can be asserted.
        waitUntil("every answer", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络错误", latestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void favouriteThenUnfavouriteAProduct() {
        logIn("100001");
        GoodsDetailActivity page = open("1");
        ImageView heart = page.findViewById(R.id.collect);
        heart.performClick();
        waitUntil("the favourite", () -> "收藏成功".equals(latestToast()));
        assertEquals(R.mipmap.like, icon(heart));
        // detail() fetches the product again through a new view model, so this reads the server's
        // favourite flag, not the page's.
        assertTrue(detail(1).getUserCollect());

        heart.performClick();
        waitUntil("the unfavourite", () -> "取消收藏成功".equals(latestToast()));
        assertEquals(R.mipmap.unlike, icon(heart));
        assertFalse(detail(1).getUserCollect());
    }

    @Test
    public void addGoodsToTheCart() {
        logIn("100001");
        GoodsDetailActivity page = open("1");
        TextView badge = page.findViewById(R.id.badgeTextView);
        // The badge's starting value of 3 must be in place before adding, so the later 5 can only
        // come from this add.
        waitUntil("the cart badge", () -> "3".equals(badge.getText().toString()));
        View popup = page.findViewById(R.id.popupWindow);
        // The first tap only opens the spec popup. The tap after the quantity is chosen sends the
        // add and closes the popup.
        page.findViewById(R.id.join_shopcart).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        spec(page, 1);
        page.findViewById(R.id.btn_increase).performClick();
        assertEquals("2", text(page, R.id.quantity_text));
        page.findViewById(R.id.join_shopcart).performClick();
        // Adding 2 to the 3 already counted takes the badge to 5.
        waitUntil("the badge refresh", () -> "5".equals(badge.getText().toString()));
        assertEquals(View.GONE, popup.getVisibility());

        // The new line comes after the user's two existing lines, at index 2.
        ShopCart added = cart().get(2);
        assertEquals(1, (int) added.getProductId());
        assertEquals("10kg", added.getSku());
        assertEquals(2, (int) added.getCartNum());
    }

    @Test
    public void quantityStaysWithinOneAndTheStock() {
        logIn("100002");
        GoodsDetailActivity page = open("5");
        page.findViewById(R.id.join_shopcart).performClick();
        // The quantity starts at 1, so decreasing is refused with a toast.
        page.findViewById(R.id.btn_decrease).performClick();
        assertEquals("数量不能为0", latestToast());
        // Three taps from 1: the first two reach 3, and the third is refused, so the quantity
        // stays at 3.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.btn_increase).performClick();
        }
        assertEquals("数量不能超过库存", latestToast());
        assertEquals("3", text(page, R.id.quantity_text));
        page.findViewById(R.id.join_shopcart).performClick();
        TextView badge = page.findViewById(R.id.badgeTextView);
        waitUntil("the first add", () -> "3".equals(badge.getText().toString()));

        // A second add of the same spec would exceed the stock: the server refuses it.
        page.findViewById(R.id.join_shopcart).performClick();
        page.findViewById(R.id.join_shopcart).performClick();
        waitUntil("the refusal", () -> "野生蜂蜜 500g 库存不足".equals(latestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.popupWindow).getVisibility());
        assertEquals(3, (int) cart().get(0).getCartNum());
    }

    @Test
    public void buyNowOpensTheOrderConfirmation() {
        logIn("100001");
        // A tap while the product is still loading opens no spec popup yet.
        GoodsDetailActivity loading = Robolectric.buildActivity(GoodsDetailActivity.class, start("3")).create().start().resume().get();
        loading.findViewById(R.id.buy_now).performClick();
        assertEquals(View.GONE, loading.findViewById(R.id.popupWindow).getVisibility());

        GoodsDetailActivity page = open("3");
        page.findViewById(R.id.buy_now).performClick();
        // Spec index 2 with one increase orders two; the ￥130.00 total below is two times ￥65.00.
        spec(page, 2);
        page.findViewById(R.id.btn_increase).performClick();
        page.findViewById(R.id.buy_now).performClick();
        // The order screen opens only after the page has heard back, so the test waits for a
        // started activity rather than checking at once.
        waitUntil("the order confirmation", () -> shadowOf(page).peekNextStartedActivity() != null);

        PreOrderActivity pre = follow(page, PreOrderActivity.class);
        RecyclerView lines = pre.findViewById(R.id.product_list);
        waitUntil("the order lines", () -> lines.getChildCount() == 1);
        assertEquals("纯棉短袖T恤", text(lines.getChildAt(0), R.id.goods_name));
        assertEquals("黑色,L", text(lines.getChildAt(0), R.id.goods_desc));
        assertEquals("× 2", text(lines.getChildAt(0), R.id.goods_number));
        assertEquals("￥130.00", text(pre, R.id.total_prices));
    }

    @Test
    public void scrollingAndTabsFollowTheSections() {
        GoodsDetailActivity page = open("1");
        NestedScrollView scroll = page.findViewById(R.id.nested_scroll_view);
        // A tall description section leaves enough length below the anchors for each of them to be
        // scrolled to the top.
        page.findViewById(R.id.section_content).setMinimumHeight(3000); // a long description
        shadowOf(Looper.getMainLooper()).idle();
        // The 48 dp bar in pixels. Each section's target offset is its anchor's top minus that
        // bar, so at density 1 the bar is 48 px.
        int bar = Math.round(48 * page.getResources().getDisplayMetrics().density);
        int review = page.findViewById(R.id.anchor_review).getTop() - bar;
        int detail = page.findViewById(R.id.anchor_detail).getTop() - bar;
        View tabs = page.findViewById(R.id.tab_container2);
        // Ten pixels short of the review offset the second tab strip stays hidden, and one pixel
        // past it the strip shows.
        scroll.scrollTo(0, review - 10);
        assertEquals("still in the product section", View.INVISIBLE, tabs.getVisibility());
        scroll.scrollTo(0, review + 1);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // Tab clicks start smooth scrolls, so the final offset is read through settled().
        page.findViewById(R.id.tab_detail).performClick();
        assertEquals(detail, settled(scroll));
        page.findViewById(R.id.tab_review).performClick();
        assertEquals(review, settled(scroll));
    }

    /** Where a smooth scroll ends: the next frame after its animation computes the final offset. */
    private static int settled(NestedScrollView scroll) {
        // One second of looper time covers the scroll animation's duration; computeScroll then
        // applies the last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll();
        return scroll.getScrollY();
    }

    private static Intent start(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id);
    }

    private GoodsDetailActivity open(String id) {
        shown = Robolectric.buildActivity(GoodsDetailActivity.class, start(id)).setup();
        GoodsDetailActivity page = shown.get();
        // Finishing counts as loaded too, so unknown or failed products do not hang the wait. The
        // idle afterwards runs whatever the answer posted.
        waitUntil("the product", () -> text(page, R.id.tv_product_title).length() > 0 || page.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Picks the spec at this place in the popup's list. */
    private static void spec(GoodsDetailActivity page, int index) {
        RecyclerView specs = page.findViewById(R.id.desc_container2);
        // Idles so any posted adapter update is in place before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // measure(0, 0) means UNSPECIFIED in both directions. The layout then gives a fixed 1000
        // by 1000 box, enough for the RecyclerView to create the row at index.
        specs.measure(0, 0);
        specs.layout(0, 0, 1000, 1000);
        specs.getChildAt(index).performClick();
    }

    private static GoodsDetailResponse detail(int id) {
        LiveData<GoodsDetailResponse> detail = new ProductDetailViewModel().getList(id);
        waitUntil("the product detail", () -> detail.getValue() != null);
        return detail.getValue();
    }

    private static List<ShopCart> cart() {
        LiveData<List<ShopCart>> cart = new ShopCartViewModel().getList();
        waitUntil("the cart", () -> cart.getValue() != null);
        return cart.getValue();
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was inflated from, compared with R.mipmap.like or
        // R.mipmap.unlike.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
