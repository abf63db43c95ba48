/*
 * Robolectric tests for the 购物车 tab of MainActivity, run against a stub server that is reset
 * before each test. Each test reads what the tab shows and taps controls on its RecyclerView rows.
 * It then checks the server's side through fresh view models in cart() and detail(), so both the
 * screen and the stored cart are verified. Rows rebind after each change, so every tap first idles
 * the looper and lays the list out again. Answers that arrive later are awaited with waitUntil,
 * never assumed.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.CartAddRequest;
import com.obvazo.lab.entity.response.goods.GoodsDetailResponse;
import com.obvazo.lab.model.shopcart.ShopCart;
import com.obvazo.lab.viewmodel.product.ProductDetailViewModel;
import com.obvazo.lab.viewmodel.shopcart.CartAddViewModel;
import com.obvazo.lab.viewmodel.shopcart.ShopCartViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The 购物车 tab: jobs J18 (manage the cart) and J19 (check out selected items). */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    @Before
    public void setUp() {
        // Each test logs in on its own, because the tests use different accounts.
        freshServer();
    }

    @Test
    public void manageTheShoppingCart() {
        logIn("100001");
        // The activity is built only after logIn, so the tab loads this account's cart.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = cartTab(main);
        RecyclerView rows = tab.findViewById(R.id.goods_container);
        // Row 0 is the T-shirt, goods id 3, shown with its spec and unit price.
        assertEquals("纯棉短袖T恤", text(rows.getChildAt(0), R.id.goods_name));
        assertEquals("规格: 白色,M", text(rows.getChildAt(0), R.id.desc));
        assertEquals("￥ 59.00", text(rows.getChildAt(0), R.id.goods_price));
        // The count sums quantities, not rows: 2 of row 0 (118.00 / 59.00 once checked) plus 1 of
        // the other row; it drops to 共1件商品 once row 0 is moved away.
        assertEquals("共3件商品", text(tab, R.id.total_goods_num));
        // Nothing is selected at first, so the total is zero and settling is disabled.
        assertEquals("￥0.00", text(tab, R.id.tvTotalAmount));
        assertFalse(tab.findViewById(R.id.btnSettle).isEnabled());
        rows.getChildAt(0).performClick();
        // Tapping the row itself opens the product detail with the goods id as a string extra;
        // only the recorded intent is inspected, and the screen is not followed.
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        tap(rows, 0, R.id.checkbox);
        // Checking row 0 prices its 2 pieces at 2 × 59.00 = 118.00, and the button counts pieces,
        // not rows.
        assertEquals("￥118.00", text(tab, R.id.tvTotalAmount));
        assertEquals("去结算(2)", text(tab, R.id.btnSettle));
        tap(rows, 0, R.id.btn_increase);
        // Quantity changes wait on an asynchronous answer, so the new text is awaited; the total
        // then becomes 3 × 59.00 = 177.00.
        waitUntil("the new quantity", () -> text(rows.getChildAt(0), R.id.quantity_text).equals("3"));
        assertEquals("￥177.00", text(tab, R.id.tvTotalAmount));
        // cart() reads the server's copy, which shows the change was stored and not only drawn.
        assertEquals(3, (int) cart().get(0).getCartNum());
        tap(rows, 0, R.id.btn_decrease);
        waitUntil("the lower quantity", () -> text(rows.getChildAt(0), R.id.quantity_text).equals("2"));
        assertEquals(2, (int) cart().get(0).getCartNum());
        // checkbox1 selects every row, which brings the piece count back to 3.
        tab.findViewById(R.id.checkbox1).performClick();
        assertEquals("￥197.00", text(tab, R.id.tvTotalAmount));
        assertEquals("去结算(3)", text(tab, R.id.btnSettle));

        TextView manage = tab.findViewById(R.id.manage);
        // Manage mode swaps the settle bar for the manage bar and keeps the current selection, so
        // the manage select-all (checkbox2) starts checked.
        manage.performClick();
        assertEquals("取消", manage.getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.manage_container).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.settle_container).getVisibility());
        assertTrue(((CheckBox) tab.findViewById(R.id.checkbox2)).isChecked());
        // Unchecking row 1 leaves only row 0, the T-shirt, selected and clears the select-all.
        tap(rows, 1, R.id.checkbox);
        assertFalse(((CheckBox) tab.findViewById(R.id.checkbox2)).isChecked());
        tab.findViewById(R.id.move_collection).performClick();
        waitUntil("the cart without the moved row", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("共1件商品", text(tab, R.id.total_goods_num));
        // Moving to the collection removes the row and also marks goods 3 as collected on the
        // server.
        assertTrue(detail(3).getUserCollect());

        tap(rows, 0, R.id.checkbox);
        // Deleting the last row shows the empty text and hides the operation bar; the server's
        // cart is checked empty as well.
        tab.findViewById(R.id.delete).performClick();
        waitUntil("the empty cart", () -> tab.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.operation_container).getVisibility());
        assertEquals("共0件商品", text(tab, R.id.total_goods_num));
        assertTrue(cart().isEmpty());
        // A second tap on manage leaves manage mode and restores the label.
        manage.performClick();
        assertEquals("管理", manage.getText().toString());
    }

    @Test
    public void cartRowsKeepWithinOneAndTheStockAndNeedASelection() {
        logIn("100002");
        // The row is added through CartAddViewModel and awaited before MainActivity is built, so
        // the tab shows it on its first load.
        LiveData<String> added = new CartAddViewModel().getList(new CartAddRequest(3, false, 501, 5));
        waitUntil("the honey in the cart", () -> added.getValue() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = cartTab(main);
        View row = ((RecyclerView) tab.findViewById(R.id.goods_container)).getChildAt(0);

        // The row starts at 3, and an increase beyond the stock is refused with a toast while the
        // quantity stays the same.
        row.findViewById(R.id.btn_increase).performClick();
        waitUntil("the refusal", () -> "野生蜂蜜 500g 库存不足".equals(latestToast()));
        assertEquals("3", text(row, R.id.quantity_text));
        // Each decrease is awaited before the next click, so the steps run 3 → 2 → 1 without
        // overlapping.
        for (String lower : new String[]{"2", "1"}) {
            row.findViewById(R.id.btn_decrease).performClick();
            waitUntil("quantity " + lower, () -> text(row, R.id.quantity_text).equals(lower));
        }
        assertEquals(1, (int) cart().get(0).getCartNum());
        row.findViewById(R.id.btn_decrease).performClick();
        // At 1 the toast is read without waiting, so this refusal is expected at once.
        assertEquals("最小数量为一件", latestToast());

        // With nothing selected, both manage actions are refused, and the cart keeps its one row.
        tab.findViewById(R.id.manage).performClick();
        tab.findViewById(R.id.move_collection).performClick();
        assertEquals("请选择商品", latestToast());
        tab.findViewById(R.id.delete).performClick();
        assertEquals("请选择商品", latestToast());
        assertEquals(1, cart().size());
    }

    @Test
    public void checkOutSelectedCartItems() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = cartTab(main);
        RecyclerView rows = tab.findViewById(R.id.goods_container);
        // Only row 1 is selected, so the order confirmation carries just that line.
        tap(rows, 1, R.id.checkbox);
        assertEquals("去结算(1)", text(tab, R.id.btnSettle));
        tab.findViewById(R.id.btnSettle).performClick();
        // The confirmation starts only after an asynchronous answer, so the started intent is
        // awaited before follow takes it.
        waitUntil("the order confirmation", () -> shadowOf(main).peekNextStartedActivity() != null);

        PreOrderActivity pre = follow(main, PreOrderActivity.class);
        RecyclerView lines = pre.findViewById(R.id.product_list);
        waitUntil("the order lines", () -> lines.getChildCount() == 1);
        assertEquals("不锈钢保温杯 500ml", text(lines.getChildAt(0), R.id.goods_name));
        assertEquals("× 1", text(lines.getChildAt(0), R.id.goods_number));
        // The total is looked up under the screen's R.id.main view.
        assertEquals("￥89.00", text(pre.findViewById(R.id.main), R.id.total_prices));
    }

    /** Taps 购物车 in the bottom bar and waits for the cart's rows. */
    private static View cartTab(MainActivity main) {
        View tab = tabPage(main, "购物车");
        RecyclerView rows = tab.findViewById(R.id.goods_container);
        // The adapter is polled until it holds rows, then the list is laid out so getChildAt
        // returns row views.
        waitUntil("the cart rows", () -> rows.getAdapter().getItemCount() > 0);
        layOut(rows);
        return tab;
    }

    /** Taps a view of a cart row as laid out on screen (rows rebind after each change). */
    private static void tap(RecyclerView rows, int row, int id) {
        layOut(rows);
        // Positions are positions on screen, which is why the list is laid out again just before
        // the tap.
        rows.getChildAt(row).findViewById(id).performClick();
    }

    private static void layOut(RecyclerView rows) {
        // Idling first applies pending adapter updates; measuring and laying out into a fixed 1080
        // × 2000 box then binds child views to the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
    }

    private static List<ShopCart> cart() {
        // A new view model is made on each call and its LiveData awaited until non-null, so every
        // call reads the cart anew.
        LiveData<List<ShopCart>> cart = new ShopCartViewModel().getList();
        waitUntil("the cart", () -> cart.getValue() != null);
        return cart.getValue();
    }

    private static GoodsDetailResponse detail(int id) {
        // This follows the same pattern as cart(), for one product's detail.
        LiveData<GoodsDetailResponse> detail = new ProductDetailViewModel().getList(id);
        waitUntil("the product detail", () -> detail.getValue() != null);
        return detail.getValue();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
