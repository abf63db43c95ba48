/*
 * Drives the wallet screens under Robolectric against the test server, logged in as account 100001
 * or 100002: the wallet home and where its rows lead, the points flow with its tabs and paging,
 * transfers between the two accounts, and withdrawals. Each test logs in, builds or follows
 * screens, fills fields and clicks, then uses waitUntil to wait for answers that arrive off the
 * main thread before it asserts on views, toasts, dialogs or a fresh balance read through
 * walletBalance. The seeded figures fit together: 100001 has 5376.00 of income and 178.00 + 198.00
 * spent, leaving 5000.00, and 100002 starts at 200.00.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.clickRow;
import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.typeOnPad;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.adapter.IntegralListAdapter;
import com.obvazo.lab.entity.request.WalletTransferRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.PayConfigResponse;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.viewmodel.user.PayConfigViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The wallet: its home (J39), the points flow (J40), transfer (J41) and withdraw (J42). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Before
    public void setUp() {
        // The transfer and withdraw tests change balances, yet every test expects the starting
        // figures, so they rely on freshServer() running before each one.
        freshServer();
    }

    @Test
    public void walletHomeShowsBalanceAndIncomeAndLeadsOn() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = tabPage(main, "我的");
        // The entry is looked up only once waitUntil sees it, because the grid is filled after the
        // tab is built.
        waitUntil("the service grid", () -> viewWithText(mine, "我的钱包") != null);
        clickRow(viewWithText(mine, "我的钱包"));
        WalletActivity wallet = follow(main, WalletActivity.class);
        // All three figures must match in one check. Both total_income and accumulated_shopping
        // show 5376.00, the whole income, while balance is that amount less the 376.00 spent.
        waitUntil("the figures", () -> text(wallet, R.id.balance).equals("5000.00")
                && text(wallet, R.id.total_income).equals("5376.00") && text(wallet, R.id.type).equals("购物积分"));
        assertEquals("5376.00", text(wallet, R.id.accumulated_shopping));

        wallet.findViewById(R.id.integral_container).performClick();
        follow(wallet, IntegralDetailActivity.class);
        wallet.findViewById(R.id.transfer_container).performClick();
        follow(wallet, TransferActivity.class);
        wallet.findViewById(R.id.withdraw_container).performClick();
        follow(wallet, WithdrawActivity.class);

        // No card is bound: the card row asks for the LianLian application and opens its page.
        assertEquals("添加银行卡", text(wallet, R.id.add_card));
        wallet.findViewById(R.id.add_bank_container).performClick();
        // The binding page starts only after the asynchronous request answers, so the test waits
        // for a started activity instead of following it at once.
        waitUntil("the binding page", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        WebActivity web = follow(wallet, WebActivity.class);
        assertTrue(web.getIntent().getStringExtra("payload").contains("/html/lianlian/"));
    }

    @Test
    public void pointsFlowByTab() {
        logIn("100001");
        IntegralDetailActivity flow = Robolectric.buildActivity(IntegralDetailActivity.class).setup().get();
        RecyclerView rows = flow.findViewById(R.id.integral_list);
        // 100001 has three records, newest first. Row 0 is the last spend: 5376.00 − 178.00 −
        // 198.00 = 5000.00 remaining.
        waitUntil("all records", () -> rows.getChildCount() == 3);
        assertEquals("-198.00", text(rows.getChildAt(0), R.id.num));
        assertEquals("剩余积分: 5000.00", text(rows.getChildAt(0), R.id.left_integral));
        assertEquals("SO202406120002", text(rows.getChildAt(0), R.id.orderNo));

        flow.findViewById(R.id.income).performClick();
        // The income tab keeps only the +5376.00 top-up.
        waitUntil("the income", () -> rows.getChildCount() == 1);
        assertEquals("+5376.00", text(rows.getChildAt(0), R.id.num));
        assertEquals("积分充值", text(rows.getChildAt(0), R.id.description));

        flow.findViewById(R.id.paid).performClick();
        // The spending tab keeps the two spends, and row 1 is the older −178.00 one.
        waitUntil("the spending", () -> rows.getChildCount() == 2);
        assertEquals("-178.00", text(rows.getChildAt(1), R.id.num));

        // Two tabs tapped before the first one's records arrive: only the last tab's records show.
        flow.findViewById(R.id.income).performClick();
        flow.findViewById(R.id.paid).performClick();
        // Both answers must be back and then delivered by idling the main looper before the count
        // is read.
        waitUntil("both answers", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        // 2 is the spending tab's count. The stale income answer alone would give 1, and both
        // answers added together would give 3.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void pointsFlowBeyondOnePageLoadsOnScroll() {
        logIn("100001");
        // Nine transfers made straight through UserRepository, each awaited, add nine records to
        // 100001's flow. That brings it from 3 to 12 records, more than the 10 the first page
        // holds.
        for (int i = 0; i < 9; i++) {
            LiveData<NormalResponse> sent = new UserRepository()
                    .walletTransfer(new WalletTransferRequest("100002", "1", "转账", "123456", "1"));
            waitUntil("a transfer", () -> sent.getValue() != null);
        }
        IntegralDetailActivity flow = Robolectric.buildActivity(IntegralDetailActivity.class).setup().get();
        RecyclerView rows = flow.findViewById(R.id.integral_list);
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() == 10);
        // Scrolling far past the end brings the last row into view, which should load the next
        // page; its 2 remaining records bring the adapter to 12.
        rows.scrollBy(0, 100_000);
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 12);
        // Index 11 is the last row and holds the seeded top-up, the oldest record, so paging runs
        // from newest to oldest.
        assertEquals("积分充值", ((IntegralListAdapter) rows.getAdapter()).getSelectItem(11).getPostscript());
    }

    @Test
    public void transferPointsToAnotherAccount() {
        logIn("100001");
        // The controller is kept so the wallet can be paused and resumed after the transfer.
        ActivityController<WalletActivity> home = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = home.get();
        waitUntil("the balance", () -> text(wallet, R.id.balance).equals("5000.00"));
        wallet.findViewById(R.id.transfer_container).performClick();
        TransferActivity transfer = follow(wallet, TransferActivity.class);
        // The transfer screen loads the balance for itself and does not take it from the wallet
        // screen.
        waitUntil("the balance", () -> text(transfer, R.id.balance).equals("5000.00"));

        type(transfer, R.id.receiver_account, "199999");
        transfer.findViewById(R.id.inquire).performClick();
        // The server answers an account number it doesn't know with a toast.
        waitUntil("the unknown receiver", () -> "用户不存在".equals(latestToast()));
        type(transfer, R.id.receiver_account, "100002");
        transfer.findViewById(R.id.inquire).performClick();
        // A known receiver fills account_info with a masked name, the account number and a masked
        // phone number.
        waitUntil("the receiver", () -> text(transfer, R.id.account_info).equals("**李四/100002/138****0002**"));
        type(transfer, R.id.transfer_num, "25");

        confirmTransfer(transfer, "111111");
        // The server refuses a wrong password only after both confirmations, and the screen stays
        // open for another try.
        waitUntil("the refusal", () -> "交易密码错误".equals(latestToast()));
        assertFalse(transfer.isFinishing());

        confirmTransfer(transfer, "123456");
        // The screen finishes on success, so isFinishing is the thing to wait for.
        waitUntil("the transfer", transfer::isFinishing);
        assertEquals("交易完成", latestToast());
        // The wallet is only paused and resumed, not rebuilt, so 5000.00 − 25 = 4975.00 can show
        // only if resuming reloads the balance.
        home.pause().resume();
        waitUntil("the fresh balance", () -> text(wallet, R.id.balance).equals("4975.00"));
        logIn("100002");
        // The receiver's balance is read after logging in as 100002: 200.00 + 25 = 225.00.
        assertEquals("225.00", walletBalance());
    }

    @Test
    public void transferWithoutTransactionPasswordLeadsToSettingIt() {
        // Account 100002 has no transaction password, so 下一步 shows this prompt instead of the
        // terms dialog.
        logIn("100002");
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        type(transfer, R.id.receiver_account, "100001");
        type(transfer, R.id.transfer_num, "10");
        transfer.findViewById(R.id.next_step).performClick();
        waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还未设置交易密码,是否去设置？", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        follow(transfer, ChangeTransactionPwdActivity.class);
        // The balance is still the starting 200.00, so nothing was sent.
        assertEquals("200.00", walletBalance());
    }

    @Test
    public void withdrawPoints() {
        logIn("100001");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // The available amount is shown inside its label with a currency sign, while all copies
        // the bare figure.
        waitUntil("the balance", () -> text(withdraw, R.id.available_integral).equals("可提现积分￥5000.00"));
        withdraw.findViewById(R.id.all).performClick();
        assertEquals("5000.00", text(withdraw, R.id.integral_text));

        // Below the server's minimum: refused before any password is asked.
        type(withdraw, R.id.integral_text, "5");
        withdraw.findViewById(R.id.confirm).performClick();
        // The 10.00 minimum comes from the server, so the refusal is awaited rather than checked
        // at once.
        waitUntil("the refusal", () -> "提现金额不能低于10.00".equals(latestToast()));
        assertNull(withdraw.getSupportFragmentManager().findFragmentByTag("PaymentDialog"));

        type(withdraw, R.id.integral_text, "100");
        withdraw.findViewById(R.id.confirm).performClick();
        // A valid amount opens the six-digit pad as the fragment tagged PaymentDialog.
        waitUntil("the password pad", () -> withdraw.getSupportFragmentManager().findFragmentByTag("PaymentDialog") != null);
        typeOnPad(withdraw, "123456");
        waitUntil("the withdrawal", withdraw::isFinishing);
        assertEquals("提现成功", latestToast());
        // 5000.00 − 100 = 4900.00.
        assertEquals("4900.00", walletBalance());

        // Leaving while the amount is being checked: no password pad opens on the closed screen.
        ActivityController<WithdrawActivity> left = Robolectric.buildActivity(WithdrawActivity.class).setup();
        type(left.get(), R.id.integral_text, "100");
        left.get().findViewById(R.id.confirm).performClick();
        // The screen is destroyed before the server answers the amount check.
        left.pause().stop().destroy();
        waitUntil("the check", AppTestSupport::networkIdle);
        // No assertion follows: the test fails only if delivering the late answer throws on the
        // destroyed screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 下一步, both confirmations, then the password on the six-digit pad. */
    private static void confirmTransfer(TransferActivity transfer, String password) {
        // This is captured before the click, so the wait sees a new dialog even when an earlier
        // call left its own dialogs as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        transfer.findViewById(R.id.next_step).performClick();
        waitUntil("the terms", () -> ShadowDialog.getLatestDialog() != before);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(terms).startsWith("1.转让成功后"));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that whatever the terms button posts has run before the ratio
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ratio = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("购物比例已调整,请确认您要转让的数量", message(ratio));
        ratio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The caller then waits for the server's toast or for the screen to finish.
        typeOnPad(transfer, password);
    }

    /**
     * Reads the dialog body through android.R.id.message, the view AlertDialog uses for its
     * message text.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Reads the balance of whichever account is logged in now, through a new PayConfigViewModel,
     * and waits until its data arrives.
     */
    private static String walletBalance() {
        LiveData<PayConfigResponse> config = new PayConfigViewModel().getData();
        waitUntil("the wallet", () -> config.getValue() != null);
        return config.getValue().getWalletBalance();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * This overload reads from a screen; the next one reads from a RecyclerView row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
