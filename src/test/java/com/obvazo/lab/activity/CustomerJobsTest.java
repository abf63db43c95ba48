/*
 * Tests the sales account's customer jobs while logged in as 100001. A registration verifies a
 * phone, picks a level, a service account and a 客服 slot, then moves on to the starter goods, where
 * quantities and SKUs set the total, and on to a pre-order. Other tests cover the refusals along
 * that way, searching and paging the customer list, and earnings by tab with paging. Helpers add
 * users and earnings straight into the StubServer's private state by reflection. Several steps
 * check that a page still in flight when the search or tab changes is dropped, and that two
 * concurrent ViewModel requests each keep their own LiveData answer.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvazo.lab.model.user.Benefit;
import com.obvazo.lab.model.user.Custumer;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.viewmodel.user.BenefitListViewModel;
import com.obvazo.lab.viewmodel.user.CustumerListViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Registering a customer and ordering their starter goods (J35), my customers (J37), earnings (J38). */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = freshServer();
        // Every test here starts logged in as 100001; one of them switches to 100002 later.
        logIn("100001");
    }

    @Test
    public void registerACustomerOnTheirBehalfAndPreOrderTheirGoods() {
        CustumerRegisterActivity register = verifiedRegistration("13900000009");
        // Index 1 in the level list; the next assertion ties it to 银卡会员.
        chooseLevel(register, 1);
        assertEquals("银卡会员", text(register, R.id.level_name));
        type(register, R.id.service_account, "100001");
        register.findViewById(R.id.choose_level2).performClick();
        // Index 1 in the second list picks the 客服2 slot.
        choose(1);
        assertEquals("客服2", text(register, R.id.level_name2));
        register.findViewById(R.id.next_step).performClick();
        // The goods screen opens only after the server accepts the step, so it is waited for.
        waitUntil("the goods screen", () -> shadowOf(register).peekNextStartedActivity() != null);

        // 银卡会员 offers both starter packs: A (399.00) and B (1999.00, or 加量装).
        RegisterGoodsActivity goods = follow(register, RegisterGoodsActivity.class);
        RecyclerView rows = goods.findViewById(R.id.product_list);
        // Both starter packs must be bound as child rows before their views are read.
        waitUntil("the starter goods", () -> rows.getChildCount() == 2);
        View a = rows.getChildAt(0);
        View b = rows.getChildAt(1);
        assertEquals("会员礼包B", text(b, R.id.goods_name));
        // A goes 0, 1, 2 and back to 1; B goes to 1, so the total is 399.00 + 1999.00 = 2398.00.
        a.findViewById(R.id.btn_increase).performClick();
        a.findViewById(R.id.btn_increase).performClick();
        a.findViewById(R.id.btn_decrease).performClick();
        b.findViewById(R.id.btn_increase).performClick();
        assertEquals("1", text(a, R.id.quantity_text));
        assertEquals("￥2398.00", text(goods, R.id.total_price));
        b.findViewById(R.id.goods_sku).performClick();
        PopupMenu skus = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with item 1, which must be 加量装.
        shadowOf(skus).getOnMenuItemClickListener().onMenuItemClick(skus.getMenu().getItem(1));
        assertEquals("加量装", text(b, R.id.goods_sku));
        // Bound again, as scrolling does, the row keeps showing the chosen SKU.
        rows.getAdapter().notifyItemChanged(1);
        // Lets the rebind that notifyItemChanged posts actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The holder is looked up again because the rebind may use a different row view.
        assertEquals("加量装", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.goods_sku));

        goods.findViewById(R.id.order_now).performClick();
        waitUntil("the order confirmation", () -> shadowOf(goods).peekNextStartedActivity() != null);
        PreOrderActivity pre = follow(goods, PreOrderActivity.class);
        RecyclerView lines = pre.findViewById(R.id.product_list);
        waitUntil("the pre-order's goods", () -> lines.getChildCount() == 2);
        assertEquals("会员礼包A", text(lines.getChildAt(0), R.id.goods_name));
        assertEquals("× 1", text(lines.getChildAt(0), R.id.goods_number));
        assertEquals("会员礼包B", text(lines.getChildAt(1), R.id.goods_name));
        // On the pre-order the chosen SKU appears as the line's description.
        assertEquals("加量装", text(lines.getChildAt(1), R.id.goods_desc));
        assertEquals("× 1", text(lines.getChildAt(1), R.id.goods_number));

        // Ordering again sends these goods once, not the first order's cart lines as well.
        goods.findViewById(R.id.order_now).performClick();
        waitUntil("the second confirmation", () -> shadowOf(goods).peekNextStartedActivity() != null);
        RecyclerView again = follow(goods, PreOrderActivity.class).findViewById(R.id.product_list);
        // Waiting for idle network too means a late extra answer would already be in the list when
        // it is counted.
        waitUntil("the second pre-order's goods", () -> again.getAdapter().getItemCount() > 0 && AppTestSupport.networkIdle());
        // Two lines here; the first order's cart lines added again would give four.
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void registrationRefusalsAreShown() {
        CustumerRegisterActivity register = Robolectric.buildActivity(CustumerRegisterActivity.class).setup().get();
        register.findViewById(R.id.next_step).performClick();
        // Next is refused while no sale account has been verified.
        assertEquals("请先验证销售账号", latestToast());

        type(register, R.id.sale_account, "100001");
        // A number the server already has registered.
        type(register, R.id.user_phone, "13800000002");
        register.findViewById(R.id.verify).performClick();
        waitUntil("the refusal", () -> "该手机号已注册".equals(latestToast()));
        // After the refusal the service-account part stays hidden.
        assertEquals(View.GONE, register.findViewById(R.id.service_account_container).getVisibility());

        type(register, R.id.user_phone, "13900000009");
        register.findViewById(R.id.verify).performClick();
        waitUntil("the verification", () -> register.findViewById(R.id.service_account_container).getVisibility() == View.VISIBLE);
        type(register, R.id.user_name, "赵六");
        // 李四 already sits under 100001 as its 客服1.
        type(register, R.id.service_account, "100001");
        register.findViewById(R.id.choose_level2).performClick();
        // Index 0 asks for the 客服1 slot, which is taken.
        choose(0);
        waitUntil("the taken place", () -> "该服务账号的客服1位置已被占用".equals(latestToast()));
        // Clears the recorded toasts, so the next wait needs a new refusal, not the one just seen.
        ShadowToast.reset();
        register.findViewById(R.id.next_step).performClick();
        waitUntil("the second refusal", () -> "该服务账号的客服1位置已被占用".equals(latestToast()));
        // Null means the refused next step started no screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void browseAndSearchMyCustomers() throws ReflectiveOperationException {
        MyCustomerActivity customers = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
        RecyclerView rows = customers.findViewById(R.id.order_list);
        // Only two child rows, so the list has loaded and been laid out.
        waitUntil("my customers", () -> rows.getChildCount() == 2);
        // Newest first: 王五 then 李四.
        assertEquals("王五", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("100003", text(rows.getChildAt(0), R.id.tv_id));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0003", text(rows.getChildAt(0), R.id.tv_phone));
        assertEquals("0", text(rows.getChildAt(0), R.id.member_number));

        type(customers, R.id.keyword, "李");
        customers.findViewById(R.id.search).performClick();
        // Both counts, so the one row is also laid out before it is read.
        waitUntil("the search", () -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("李四", text(rows.getChildAt(0), R.id.tv_name));
        rows.getChildAt(0).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) customers.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the customer's account, not their name, on the clipboard.
        assertEquals("100002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        type(customers, R.id.keyword, "赵");
        customers.findViewById(R.id.search).performClick();
        waitUntil("the empty search", () -> rows.getAdapter().getItemCount() == 0);

        // A next page still on its way when the user searches again stays out of the new results.
        for (int i = 10; i < 30; i++) {
            // For i = 10 the account is 200010 and the nickname 客户10.
            customer("{id:" + i + ",account:'2000" + i + "',nickname:'客户" + i + "',pid:1,createTime:'2024-05-01 10:00:00'}");
        }
        type(customers, R.id.keyword, "");
        customers.findViewById(R.id.search).performClick();
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() == 20);
        // Scrolling far past the end makes the list ask for its next page.
        rows.scrollBy(0, 100_000);
        type(customers, R.id.keyword, "李");
        // This search starts while that next page is still on its way.
        customers.findViewById(R.id.search).performClick();
        waitUntil("both answers", AppTestSupport::networkIdle);
        // Runs the main looper so answers posted back from the network reach the adapter before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Only 李四; the late second page of the unfiltered list was dropped.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Two searches out at once each get their own answer.
        CustumerListViewModel model = new CustumerListViewModel();
        // Kept to check that this search's answer is not lost to the one started just after it.
        LiveData<List<Custumer>> li = model.getList(1, 20, "李");
        model.getList(1, 20, "客户");
        waitUntil("both answers", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the first search's answer", li.getValue());
        // The first LiveData holds 李四, not the 客户 search's results.
        assertEquals("李四", li.getValue().get(0).getNickname());
    }

    @Test
    public void viewPendingAndFinishedEarnings() {
        BenefitActivity benefits = Robolectric.buildActivity(BenefitActivity.class).setup().get();
        // Waits on the text itself, since the totals arrive after the screen is set up.
        waitUntil("the totals", () -> text(benefits, R.id.waited).equals("待发放: 65.50"));
        assertEquals("已完结: 40.00", text(benefits, R.id.finished));
        RecyclerView rows = benefits.findViewById(R.id.order_list);
        // The adapter can still be null before the first list arrives.
        waitUntil("all earnings", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);

        benefits.findViewById(R.id.wait_send).performClick();
        // The 待发放 tab leaves two of the three earnings.
        waitUntil("the pending earnings", () -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals("待发放", text(rows.getChildAt(1), R.id.status));

        benefits.findViewById(R.id.finish_benefit).performClick();
        // The finished tab leaves one earning.
        waitUntil("the finished earnings", () -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        // One row does not fill the screen: after a moment the screen asks for the next page, which is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the next page", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, rows.getChildCount());
        View done = rows.getChildAt(0);
        assertEquals("订单编号: SO202403020101", text(done, R.id.orderNo));
        assertEquals("+40.00", text(done, R.id.money));
        done.findViewById(R.id.details).performClick();
        // The details button opens a popup window whose content is a ListView of the earning's
        // parts.
        ListAdapter popup = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getAdapter();
        // The total shows one decimal place, the parts two.
        assertEquals("总积分: 40.0", popup.getItem(0));
        assertEquals("购物积分:30.00", popup.getItem(1));
        assertEquals("换购积分:10.00", popup.getItem(2));
    }

    @Test
    public void earningsBeyondOnePageLoadOnScroll() throws ReflectiveOperationException {
        // The 25 earnings below are booked for uid 2, and this screen is expected to list all 25.
        logIn("100002");
        for (int i = 1; i <= 25; i++) {
            // Order numbers run from SO20240701001 to SO202407010025, one per earning.
            earning(2, "SO2024070100" + i);
        }
        BenefitActivity benefits = Robolectric.buildActivity(BenefitActivity.class).setup().get();
        RecyclerView rows = benefits.findViewById(R.id.order_list);
        // Pages hold 20, so 25 earnings load as 20 and then 5 on scroll.
        waitUntil("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        rows.scrollBy(0, 100_000);
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 25);
        // A tab starts again from its own first page and pages on from there.
        benefits.findViewById(R.id.wait_send).performClick();
        // All 25 are 待发放, so this tab pages the same way from its own first page.
        waitUntil("the first pending page", () -> rows.getAdapter().getItemCount() == 20);
        rows.scrollBy(0, 100_000);
        waitUntil("the second pending page", () -> rows.getAdapter().getItemCount() == 25);
        // A next page still on its way when another tab is chosen stays out of that tab's list.
        benefits.findViewById(R.id.all_benefit).performClick();
        waitUntil("the first page again", () -> rows.getAdapter().getItemCount() == 20);
        rows.scrollBy(0, 100_000);
        // The tab changes while the all-tab's second page is in flight.
        benefits.findViewById(R.id.wait_send).performClick();
        waitUntil("both answers", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        // The tab shows its first 20 only; the stale 5 were not appended.
        assertEquals(20, rows.getAdapter().getItemCount());
        // Two pages asked for at once each get their own answer.
        BenefitListViewModel model = new BenefitListViewModel();
        // Page 1 and page 2 of the same model are asked for together.
        LiveData<List<Benefit>> first = model.getList(1, 20, 0);
        model.getList(2, 20, 0);
        waitUntil("both pages", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the first page's answer", first.getValue());
        // The first page's LiveData keeps its 20, not page 2's five.
        assertEquals(20, first.getValue().size());
    }

    /** Adds a user (given as the stub server's JSON) to the stub server, as a paid registration would. */
    @SuppressWarnings("unchecked")
    private void customer(String json) throws ReflectiveOperationException {
        // The nested class is loaded by its binary name, since this test cannot name it in code;
        // Gson's default parsing accepts the single quotes and unquoted names in the JSON.
        Class<?> user = Class.forName("com.obvazo.lab.stubserver.State$User");
        ((List<Object>) stateList("users")).add(new Gson().fromJson(json, user));
    }

    /** Books an earning (10.00, 待发放) for the user on the stub server, as its clearing would. */
    @SuppressWarnings("unchecked")
    private void earning(int uid, String orderNo) throws ReflectiveOperationException {
        // One item of 10.00, matching the earning's sendAmt.
        JsonObject item = new JsonObject();
        item.addProperty("name", "购物积分");
        item.addProperty("amt", "10.00");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject earning = new JsonObject();
        earning.addProperty("uid", uid);
        earning.addProperty("externalNo", orderNo);
        earning.addProperty("createTime", "2024-07-01 10:00:00");
        earning.addProperty("description", "直推奖励");
        earning.addProperty("status", "待发放");
        earning.addProperty("sendAmt", "10.00");
        earning.add("items", items);
        ((List<JsonObject>) stateList("benefits")).add(earning);
    }

    /**
     * Reads the server's private state field and then its named list; the list comes back live, so
     * adding to it changes what the server answers.
     */
    private List<?> stateList(String name) throws ReflectiveOperationException {
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object data = state.get(server);
        Field list = data.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<?>) list.get(data);
    }

    /** The registration screen with 赵六's phone verified under sale account 100001. */
    private static CustumerRegisterActivity verifiedRegistration(String phone) {
        // The sale account, phone and name are filled before verify, which then shows the
        // service-account part.
        CustumerRegisterActivity register = Robolectric.buildActivity(CustumerRegisterActivity.class).setup().get();
        type(register, R.id.sale_account, "100001");
        type(register, R.id.user_phone, phone);
        type(register, R.id.user_name, "赵六");
        register.findViewById(R.id.verify).performClick();
        // Verification is done once the service-account container is visible.
        waitUntil("the verification", () -> register.findViewById(R.id.service_account_container).getVisibility() == View.VISIBLE);
        return register;
    }

    /** Opens the level dialog once the levels have arrived and picks one. */
    private static void chooseLevel(CustumerRegisterActivity register, int which) {
        // Opens the level dialog and checks its list; while the levels have not arrived it
        // dismisses the empty dialog and tries again, so dialogs do not stack. A loaded dialog
        // stays open for choose.
        waitUntil("the levels", () -> {
            register.findViewById(R.id.choose_level).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            boolean loaded = dialog.getListView().getAdapter().getCount() > 0;
            if (!loaded) {
                dialog.dismiss();
            }
            return loaded;
        });
        choose(which);
    }

    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is clicked with no view, using the position as the id too.
        dialog.getListView().performItemClick(null, which, which);
        // Runs the work the click posted, so the choice shows before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
