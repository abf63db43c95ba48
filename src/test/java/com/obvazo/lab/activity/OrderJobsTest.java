/*
 * Covers checkout, wallet and cash-desk payment, and the order list and order detail screens
 * against the stub server. Orders are made through the app's own view models and repository
 * (preOrder, then placeOrder), so each test can start on the pay or cash-desk screen with a fresh
 * unpaid order of 99.00. Tests then click through the screens, wait for network answers and the
 * main looper, and check the server's view of the order through orderDetail. Dialog confirmations
 * go through confirm(), which drains the looper first so the latest dialog exists.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.typeOnPad;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.OrderCreateRequest;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.order.OrderCreateResponse;
import com.obvazo.lab.entity.response.shopcart.PreOrderResponse;
import com.obvazo.lab.entity.response.user.PayConfigResponse;
import com.obvazo.lab.model.order.OrderDetail;
import com.obvazo.lab.model.order.Orders;
import com.obvazo.lab.model.shopcart.ShopCartId;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.repository.order.OrderRepository;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.viewmodel.order.OrderCreateViewModel;
import com.obvazo.lab.viewmodel.order.OrderDetailViewModel;
import com.obvazo.lab.viewmodel.order.OrderViewModel;
import com.obvazo.lab.viewmodel.shopcart.PreOrderViewModel;
import com.obvazo.lab.viewmodel.user.PayConfigViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Checkout, payment and the order screens: jobs J20, J23-J26. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Reassigned before every test, so orders placed in one test do not carry over to the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    @Test
    public void confirmOrderWithAnotherAddressAndPlaceIt() {
        logIn("100001");
        // The pre-order number is made on the server before the screen starts, so the screen loads
        // it on creation.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PreOrderActivity.class)
                .putExtra("orderNo", preOrder());
        PreOrderActivity pre = Robolectric.buildActivity(PreOrderActivity.class, start).setup().get();
        TextView detail = pre.findViewById(R.id.address_detail);
        waitUntil("the default address", () -> detail.getText().length() > 0);
        assertEquals("广东省深圳市粤海街道科技园路1号", detail.getText().toString());
        assertEquals("[默认]", text(pre, R.id.status));
        // 89.00 for the goods plus 10.00 freight.
        assertEquals("￥99.00", text(pre, R.id.total_prices));

        pre.findViewById(R.id.address_container).performClick();
        AddressManagementActivity picker = follow(pre, AddressManagementActivity.class);
        RecyclerView rows = picker.findViewById(R.id.address_list);
        // User 100001 has two addresses; row 1 is the one that is not the default.
        waitUntil("both addresses", () -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.address_container).performClick();
        // Picking an address finishes the picker with a result.
        assertTrue(picker.isFinishing());
        TextView fee = pre.findViewById(R.id.fee);
        // The fee and total are cleared so that new text can only come from the recomputation
        // triggered by the new address.
        fee.setText("");
        ((TextView) pre.findViewById(R.id.total_price)).setText("");
        // Robolectric does not deliver the picker's result by itself, so the result code and
        // intent are handed back to the pre-order screen by hand.
        shadowOf(pre).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京市北京市海淀区中关村大街2号", detail.getText().toString());
        // The status label is hidden for an address that is not the default.
        assertEquals(View.GONE, pre.findViewById(R.id.status).getVisibility());
        waitUntil("the recomputed price", () -> fee.getText().length() > 0);
        assertTrue(fee.getText().toString().endsWith("10.00"));
        // The total stays 99.00 because the freight after the change still ends in 10.00.
        assertEquals("￥99.00", text(pre, R.id.total_price));

        pre.findViewById(R.id.order_now).performClick();
        waitUntil("the pay screen", () -> shadowOf(pre).peekNextStartedActivity() != null);
        PayActivity pay = follow(pre, PayActivity.class);
        assertEquals("￥99.00", text(pay, R.id.money));
        OrderDetail order = orderDetail(pay.getIntent().getStringExtra("orderNo"));
        // The placed order on the server carries the chosen address, not the default one.
        assertEquals("北京市北京市海淀区中关村大街2号", order.getMerchantOrderList().get(0).getUserAddress());
    }

    @Test
    public void payOrderFromWalletWithTheTransactionPassword() {
        logIn("100001");
        PayActivity pay = payScreen(placeOrder());
        // 100001's wallet starts with 5000.00.
        waitUntil("the wallet balance", () -> text(pay, R.id.balance).equals("可用余额：￥5000.00"));

        // 111111 is not this user's transaction password; the refusal keeps the pay screen open.
        enterPassword(pay, "111111");
        waitUntil("the refusal", () -> "交易密码错误".equals(latestToast()));
        assertFalse(pay.isFinishing());

        enterPassword(pay, "123456");
        waitUntil("the payment", () -> pay.isFinishing());
        assertEquals("支付成功", latestToast());
        OrderDetailActivity detail = follow(pay, OrderDetailActivity.class);
        waitUntil("the paid order", () -> text(detail, R.id.pay_status).equals("\u5df2\u652f\u4ed8"));
        LiveData<PayConfigResponse> config = new PayConfigViewModel().getData();
        waitUntil("the wallet", () -> config.getValue() != null);
        // 5000.00 minus the 99.00 order gives 4901.00, read from a new PayConfigViewModel query.
        assertEquals("4901.00", config.getValue().getWalletBalance());
    }

    @Test
    public void walletPayBeyondTheBalanceIsRefused() {
        logIn("100003");
        PayActivity pay = payScreen(placeOrder());
        // 100003's wallet is empty, so a 99.00 order cannot be paid from it.
        waitUntil("the wallet balance", () -> text(pay, R.id.balance).equals("可用余额：￥0.00"));
        enterPassword(pay, "654321");
        waitUntil("the refusal", () -> "钱包余额不足".equals(latestToast()));
        assertFalse(pay.isFinishing());
        // A refused payment starts no screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void payAtTheCashDeskWhichNeverCompletes() {
        logIn("100001");
        OrderCreateResponse order = placeOrder();
        CashDeskActivity desk = cashDesk(order);
        // The cash desk shows the order's pay price in its own format.
        assertEquals("99.00 元", text(desk, R.id.money));

        desk.findViewById(R.id.wx_checkbox).performClick();
        desk.findViewById(R.id.confirm_pay).performClick();
        // Choosing the other method and confirming only shows a toast; nothing is started.
        assertEquals("暂时只支持支付宝支付", latestToast());
        desk.findViewById(R.id.zfb_checkbox).performClick();
        desk.findViewById(R.id.confirm_pay).performClick();
        waitUntil("the pay page", () -> shadowOf(desk).peekNextStartedActivity() != null);
        WebActivity web = follow(desk, WebActivity.class);
        String page = web.getIntent().getStringExtra("payload");
        // The web page is opened with the server's cashier URL as payload, and the WebView loads
        // exactly that URL.
        assertTrue(page, page.startsWith(RetrofitClient.BASE_URL + "html/cashier/"));
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The first poll finds the order still processing: the cash desk keeps waiting.
        waitUntil("the first status poll", AppTestSupport::networkIdle);
        // networkIdle covers the request; idling the main looper then delivers its answer to the
        // cash desk.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(desk).getNextStartedActivity());

        // Billing never completes; once the order is closed the next poll opens it.
        LiveData<NormalResponse> cancel = new OrderRepository().cancelOrder(order.getOrderNo());
        waitUntil("the cancel", () -> cancel.getValue() != null);
        // Advancing 5 s makes the next poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("the order detail", () -> shadowOf(desk).peekNextStartedActivity() != null);
        OrderDetailActivity detail = follow(desk, OrderDetailActivity.class);
        waitUntil("the unpaid order", () -> text(detail, R.id.order_number).equals(order.getOrderNo()));
        // The order is closed but never paid.
        assertFalse(orderDetail(order.getOrderNo()).getPaid());
    }

    @Test
    public void aLostConnectionKeepsTheCashDeskWaitingAndTheOrderListed() {
        logIn("100001");
        CashDeskActivity desk = cashDesk(placeOrder());
        // The payment method is left as it is after cashDesk(order), and confirming still opens
        // the web page.
        desk.findViewById(R.id.confirm_pay).performClick();
        waitUntil("the pay page", () -> shadowOf(desk).peekNextStartedActivity() != null);
        follow(desk, WebActivity.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("flag", "已完成");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.order_list);
        // 100001 has exactly one order under the 已完成 flag.
        waitUntil("the completed order", () -> rows.getChildCount() == 1);

        server.stop();
        // With the server stopped, the 5 s advance makes the cash desk poll, and that poll fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("the failed status poll", AppTestSupport::networkIdle);
        rows.getChildAt(0).findViewById(R.id.delete_order).performClick();
        confirm();
        waitUntil("the network error", () -> "网络错误".equals(latestToast()));
        // The failed delete leaves the order in the list.
        assertEquals(1, rows.getAdapter().getItemCount());
        // A failed poll does not move the cash desk on.
        assertNull(shadowOf(desk).getNextStartedActivity());
    }

    @Test
    public void listMyOrdersByStatusThenCancelAndDelete() {
        logIn("100002");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("flag", "待付款");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.order_list);
        // 100002 has exactly one unpaid order.
        waitUntil("the unpaid order", () -> rows.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.obligation_view).getVisibility());
        assertEquals("待支付", text(rows.getChildAt(0), R.id.order_status));

        rows.getChildAt(0).findViewById(R.id.cancel_order).performClick();
        confirm();
        // Cancelling reloads the unpaid tab, which is now empty.
        waitUntil("the reloaded tab", () -> list.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals("取消成功", latestToast());

        // The all-orders tab still lists the cancelled order.
        list.findViewById(R.id.all_order).performClick();
        waitUntil("the cancelled order", () -> rows.getChildCount() == 1);
        assertEquals("已取消", text(rows.getChildAt(0), R.id.order_status));
        // A cancelled order offers no cancel button, only delete.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.cancel_order).getVisibility());
        rows.getChildAt(0).findViewById(R.id.delete_order).performClick();
        confirm();
        waitUntil("the reloaded list", () -> list.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void ordersBeyondOnePageLoadOnScroll() {
        logIn("100001");
        // Two status tabs asked for at once each get their own answer.
        OrderViewModel model = new OrderViewModel();
        // The arguments are status, page number and page size; "1" and "" (all) are requested at
        // once.
        LiveData<List<Orders>> shipped = model.getList("1", 1, 10);
        LiveData<List<Orders>> all = model.getList("", 1, 10);
        waitUntil("both answers", AppTestSupport::networkIdle);
        // Both answers must be delivered on the main looper before their values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shipped.getValue().size());
        // 100001 starts with 2 orders in all, 1 of them with status "1".
        assertEquals(2, all.getValue().size());
        for (int i = 0; i < 9; i++) {
            // 2 existing orders plus 9 new ones make 11, one more than a page of 10.
            placeOrder();
        }
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.order_list);
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() >= 10);
        // Scrolling far past the end reaches the bottom of the list, which loads page 2.
        rows.scrollBy(0, 100_000);
        // Page 2 holds the single remaining order: 10 + 1 = 11.
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 11);
    }

    @Test
    public void viewOneOrderCopyItsNumberCancelAndDeleteIt() {
        logIn("100002");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderNo", "SO202406200003");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, start).setup().get();
        waitUntil("the order", () -> text(detail, R.id.order_number).equals("SO202406200003"));
        assertEquals("\u5f85\u652f\u4ed8", text(detail, R.id.order_status_text));
        assertEquals("不锈钢保温杯 500ml", text(detail, R.id.goods_name));
        assertEquals("李四", text(detail, R.id.user_name));
        assertEquals("\uffe589.00", text(detail, R.id.pay_money));

        detail.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the order number on the system clipboard as the first clip item.
        assertEquals("SO202406200003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.cancel_order).performClick();
        confirm();
        waitUntil("the cancel", () -> "\u53d6\u6d88\u6210\u529f".equals(latestToast()));
        // The server now reports status 9 for the order.
        assertEquals(9, (int) orderDetail("SO202406200003").getStatus());
        detail.findViewById(R.id.delete_order).performClick();
        confirm();
        // Deleting from the detail screen finishes it.
        waitUntil("the delete", detail::isFinishing);
        assertEquals("\u5220\u9664\u6210\u529f", latestToast());
    }

    /** A buy-now pre-order of one 5 kg bag of rice (89.00 + 10.00 freight), made on the server. */
    private static String preOrder() {
        List<ShopCartId> lines = new ArrayList<>();
        lines.add(new ShopCartId(101, 1, 1));
        // The answer carries the pre-order number that the order confirmation and placeOrder use.
        LiveData<PreOrderResponse> pre = new PreOrderViewModel().getList(new PreOrderRequest(lines, "buyNow"));
        waitUntil("the pre-order", () -> pre.getValue() != null);
        return pre.getValue().getOrderNo();
    }

    /** An unpaid order to the default address, placed as the order confirmation places it. */
    private static OrderCreateResponse placeOrder() {
        List<OrderCreateRequest.OrderMerchantRequest> merchants = new ArrayList<>();
        merchants.add(new OrderCreateRequest.OrderMerchantRequest(4, "", 1, 0));
        LiveData<OrderCreateResponse> order = new OrderCreateViewModel()
                .getData(new OrderCreateRequest(null, "", false, merchants, 0, preOrder(), ""));
        waitUntil("the order", () -> order.getValue() != null);
        return order.getValue();
    }

    private static OrderDetail orderDetail(String orderNo) {
        LiveData<OrderDetail> detail = new OrderDetailViewModel().getData(orderNo);
        waitUntil("the order detail", () -> detail.getValue() != null);
        return detail.getValue();
    }

    private static PayActivity payScreen(OrderCreateResponse order) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderNo", order.getOrderNo()).putExtra("payPrice", order.getPayPrice());
        return Robolectric.buildActivity(PayActivity.class, start).setup().get();
    }

    /** Chooses online payment on the order's pay screen, which opens the cash desk. */
    private static CashDeskActivity cashDesk(OrderCreateResponse order) {
        PayActivity pay = payScreen(order);
        // The methods arrive from the server, so checkbox2 becomes visible only once they have
        // loaded.
        waitUntil("the pay methods", () -> pay.findViewById(R.id.checkbox2).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.checkbox2).performClick();
        pay.findViewById(R.id.pay_now).performClick();
        waitUntil("the cash desk", () -> shadowOf(pay).peekNextStartedActivity() != null);
        return follow(pay, CashDeskActivity.class);
    }

    /** Pays with the wallet, typing the password on the six-digit pad. */
    private static void enterPassword(PayActivity pay, String password) {
        pay.findViewById(R.id.pay_now).performClick();
        // The pad opens from the pay_now click, so the digits are typed after it.
        typeOnPad(pay, password);
    }

    /** Presses 确认 on the confirmation dialog shown last. */
    private static void confirm() {
        // Drains pending main-thread work so the dialog opened by the previous click exists before
        // getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        // btn_enterprise is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enterprise).performClick();
    }

    /**
     * Reads a TextView's text in an activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView's text within a single list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
