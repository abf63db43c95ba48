/*
 * Tests of the product list in two places: the 分类 tab of MainActivity and MarketListActivity. Both
 * run against a stub server whose six products come back in the fixed orders held in the three
 * constants. The screens debounce taps for 300 ms and may ask for another page 500 ms after
 * filling, so the helpers wait for both the expected names and a quiet network before the next
 * step. names() binds every adapter row off screen so whole lists can be compared without layout.
 * Two tests use reflection, one to add products to the stub server and one to fire
 * SwipeRefreshLayout's listener.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.networkIdle;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.goods.MarketListResponse;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.viewmodel.product.ProductListViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The product list: the 分类 tab (J6) and the product search opened from the home page (J13). */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * The default order of the six products; row 1 here is the product with id "2".
     */
    private static final List<String> BY_ID = Arrays.asList("有机五常大米 5kg", "高山绿茶 250g", "纯棉短袖T恤",
            "不锈钢保温杯 500ml", "野生蜂蜜 500g", "无线蓝牙耳机");
    /**
     * The order after one tap on price; a second tap gives the reverse.
     */
    private static final List<String> BY_PRICE = Arrays.asList("纯棉短袖T恤", "野生蜂蜜 500g", "不锈钢保温杯 500ml",
            "有机五常大米 5kg", "高山绿茶 250g", "无线蓝牙耳机");
    /**
     * The order after one tap on sales; a second tap on the search screen gives the reverse.
     */
    private static final List<String> BY_SALES = Arrays.asList("野生蜂蜜 500g", "高山绿茶 250g", "不锈钢保温杯 500ml",
            "无线蓝牙耳机", "有机五常大米 5kg", "纯棉短袖T恤");

    private StubServer server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    @Test
    public void browseCategoriesSortThemAndOpenOne() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tabPage(main, "分类");
        RecyclerView list = page.findViewById(R.id.rv_goods);
        waitForNames(list, BY_ID);

        // The same button tapped twice flips the order, and defaults brings back the first order.
        tapThenWait(page.findViewById(R.id.price), list, BY_PRICE);
        tapThenWait(page.findViewById(R.id.price), list, reversed(BY_PRICE));
        tapThenWait(page.findViewById(R.id.sales), list, BY_SALES);
        tapThenWait(page.findViewById(R.id.defaults), list, BY_ID);

        // Row 1 of the default order is opened, so the detail screen must receive id "2".
        item(list, 1).performClick();
        assertOpened(main, "2");
    }

    @Test
    public void categoriesSearchByKeywordAndSayWhenNothingMatches() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tabPage(main, "分类");
        RecyclerView list = page.findViewById(R.id.rv_goods);
        waitForNames(list, BY_ID);

        ((EditText) page.findViewById(R.id.search_text)).setText("茶");
        tapThenWait(page.findViewById(R.id.search), list, Arrays.asList("高山绿茶 250g"));
        page.findViewById(R.id.classify).performClick();
        // The classify button switches the grid to a single column while the one search result
        // stays.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("高山绿茶 250g"), names(list));

        ((EditText) page.findViewById(R.id.search_text)).setText("榴莲");
        page.findViewById(R.id.search).performClick();
        // A search with no match shows a toast and empties the adapter rather than keeping the
        // previous rows.
        waitUntil("the empty result", () -> "没有找到数据".equals(latestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchProductsFromTheHomeSearchBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page's search bar may not exist yet or may still be hidden, so both are
        // checked.
        waitUntil("the home page's search bar", () -> {
            View search = main.findViewById(R.id.search_container);
            return search != null && search.getVisibility() == View.VISIBLE;
        });
        main.findViewById(R.id.search_container).performClick();
        MarketListActivity market = follow(main, MarketListActivity.class);
        RecyclerView list = market.findViewById(R.id.rv_goods);
        waitForNames(list, BY_ID);

        ((EditText) market.findViewById(R.id.search_text)).setText("蜂蜜");
        tapThenWait(market.findViewById(R.id.search), list, Arrays.asList("野生蜂蜜 500g"));
        View row = item(list, 0);
        assertEquals("¥68.00", text(row, R.id.tv_price));
        assertEquals("限量", text(row, R.id.tv_ticket));
        assertEquals("2条评论", text(row, R.id.comment));
        assertEquals("官方自营店", text(row, R.id.platform));

        // Switching layouts goes through tapThenWait because the list must still hold the same
        // single result once things settle.
        tapThenWait(market.findViewById(R.id.classify), list, Arrays.asList("野生蜂蜜 500g"));
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        item(list, 0).performClick();
        assertOpened(market, "5");

        ((EditText) market.findViewById(R.id.search_text)).setText("榴莲");
        market.findViewById(R.id.search).performClick();
        // Lets the 300 ms debounce pass before the search runs; the list helpers are not used
        // since no names are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil("the empty result", () -> "没有找到数据".equals(latestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void pullingTheProductSearchDownReloadsWhatIsTyped() throws ReflectiveOperationException {
        MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        RecyclerView list = market.findViewById(R.id.rv_goods);
        waitForNames(list, BY_ID);
        ((EditText) market.findViewById(R.id.search_text)).setText("绿茶");
        // The reload must use the text in the box, and it must switch the spinner off once the
        // answer has been shown.
        SwipeRefreshLayout refresh = pullDown(market);
        waitForNames(list, Arrays.asList("高山绿茶 250g"));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void productSearchPagesBelongToTheListShown() throws ReflectiveOperationException {
        // Reaches the stub server's private state and its products list to grow the catalogue for
        // this test only.
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object data = state.get(server);
        Field products = data.getClass().getDeclaredField("products");
        products.setAccessible(true);
        // Twenty more products with ids 101 to 120 make 26, enough for a full page of 20 and a
        // second page of 6.
        for (int i = 101; i <= 120; i++) { // 26 products in all: a page of 20, then 6
            addTo(products.get(data), "{id:" + i + ",name:'商品" + i + "',cid:1,skus:[{id:" + i + ",price:9.9}]}");
        }
        MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        RecyclerView list = market.findViewById(R.id.rv_goods);
        waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20 && networkIdle());
        // Text typed but not searched for: the next page still belongs to the list shown.
        ((EditText) market.findViewById(R.id.search_text)).setText("蜂蜜");
        // Scrolling far past the end asks for the next page. Since only text was typed, that page
        // continues the listing shown, giving 20 + 6 = 26.
        list.scrollBy(0, 100_000);
        waitUntil("the next page", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, list.getAdapter().getItemCount());

        // A next page still on its way when the user pulls down stays out of the fresh list.
        ((EditText) market.findViewById(R.id.search_text)).setText("");
        pullDown(market);
        waitUntil("the fresh first page", () -> list.getAdapter().getItemCount() == 20 && networkIdle());
        // The scroll sends a request for page 2, and the pull that follows starts a fresh page 1
        // while page 2 is still outstanding. Once both have answered, only the fresh 20 rows may
        // remain.
        list.scrollBy(0, 100_000);
        pullDown(market);
        waitUntil("both answers", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void productSearchSortsByPriceAndSalesBothWays() {
        MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        RecyclerView list = market.findViewById(R.id.rv_goods);
        waitForNames(list, BY_ID);

        tapThenWait(market.findViewById(R.id.price), list, BY_PRICE);
        tapThenWait(market.findViewById(R.id.price), list, reversed(BY_PRICE));
        tapThenWait(market.findViewById(R.id.sales), list, BY_SALES);
        tapThenWait(market.findViewById(R.id.sales), list, reversed(BY_SALES));
        tapThenWait(market.findViewById(R.id.defaults), list, BY_ID);
    }

    @Test
    public void overlappingSearchesEachGetTheirOwnAnswer() {
        // Both requests are out before either answer can be delivered on the main looper.
        ProductListViewModel model = new ProductListViewModel();
        // Both searches come from one view model and are sent back to back. Each LiveData must
        // still end with its own search's answer: one match for 保温杯, all six for the empty
        // keyword.
        LiveData<MarketListResponse> cups = model.getList("保温杯", "", "", 1, 20, null, null);
        LiveData<MarketListResponse> all = model.getList("", "", "", 1, 20, null, null);
        waitUntil("both answers", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the first search's answer", cups.getValue());
        assertEquals("不锈钢保温杯 500ml", cups.getValue().getList().get(0).getName());
        assertEquals(BY_ID.size(), all.getValue().getList().size());
    }

    /** Pulls the search screen's list down, as the gesture does: spinner on, then the listener. */
    private static SwipeRefreshLayout pullDown(MarketListActivity market) throws ReflectiveOperationException {
        SwipeRefreshLayout refresh = market.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) turns the spinner on without calling the listener, so the private
        // mListener is read by reflection and called as a real pull would.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @SuppressWarnings("unchecked")
    private static void addTo(Object products, String json) throws ClassNotFoundException {
        ((List<Object>) products).add(new Gson().fromJson(json, Class.forName("com.obvazo.lab.stubserver.State$Product")));
    }

    /**
     * Taps, lets the search screen's 300 ms debounce pass, and waits for the list and for the
     * network to fall quiet, as a user does before the next tap.
     */
    private static void tapThenWait(View button, RecyclerView list, List<String> expected) {
        button.performClick();
        // The looper is advanced past the 300 ms debounce so the tapped request is actually sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForNames(list, expected);
    }

    /**
     * Waits for the list, then lets the screen's delayed fill-the-screen check (500 ms) ask for its
     * next page and the network fall quiet, as it has by the time a user taps again.
     */
    private static void waitForNames(RecyclerView list, List<String> expected) {
        // Matching names alone is not enough: the network must also be idle, or a later answer
        // could still replace the list.
        waitUntil("the products " + expected, () -> expected.equals(names(list)) && networkIdle());
        // 600 ms passes the 500 ms check, and whatever page it asks for is waited out. The final
        // assert makes sure the list is still the expected one after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the network", AppTestSupport::networkIdle);
        assertEquals(expected, names(list));
    }

    /** The product names the list's adapter shows, in order (bound off screen for rows not laid out). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each position is bound into a new holder whether or not it is laid out. An adapter that
        // is null or empty yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.tv_name));
        }
        return names;
    }

    private static View item(RecyclerView list, int position) {
        // Waits for a laid-out holder because only a real row on screen can be clicked.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> reversed(List<String> names) {
        // Copies first because Collections.reverse works in place and would otherwise reverse the
        // shared constant.
        List<String> copy = new ArrayList<>(names);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static void assertOpened(Activity from, String id) {
        // Takes the activity this screen started next and checks that it is GoodsDetailActivity
        // with the expected "id" extra.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("GoodsDetailActivity not started", next);
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }
}
