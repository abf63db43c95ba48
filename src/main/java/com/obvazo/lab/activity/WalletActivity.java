/*
 * Fills the wallet screen from four independent requests that onResume starts again on each
 * return: pay config, income sums, wallet config and LianLian account. Each load observes a view
 * model's data LiveData for the figures and its error LiveData for a toast, with this activity as
 * owner. The account answer sets cardBound, which the card row's click listener reads. While
 * cardBound is false, a tap chains two more requests: applyCard gets the applyId and openApplyPage
 * gets the page URL, ending in WebActivity. No one of the four loads depends on another's result,
 * so their answers can arrive in any order.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.user.ApplyAddressResponse;
import com.obvazo.lab.entity.response.user.FlowIncomeSumResponse;
import com.obvazo.lab.entity.response.user.LianlianAccountResponse;
import com.obvazo.lab.entity.response.user.LianlianInfoResponse;
import com.obvazo.lab.entity.response.user.PayConfigResponse;
import com.obvazo.lab.entity.response.user.WalletConfigResponse;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.ApplyAddressViewModel;
import com.obvazo.lab.viewmodel.user.LianlianAccountViewModel;
import com.obvazo.lab.viewmodel.user.LianlianInfoViewModel;
import com.obvazo.lab.viewmodel.user.PayConfigViewModel;
import com.obvazo.lab.viewmodel.user.WalletConfigViewModel;
import com.obvazo.lab.viewmodel.user.WalletFlowIncomeSumViewModel;

/**
 * 我的钱包
 *
 * Shows the wallet balance (pay config walletBalance), the income sums (flowIncomeSum total and
 * buyPoints) and the wallet's name from the first wallet config, and leads to 积分明细, 转账 and
 * 提现. The config's canTransfer / canWithdraw set to false hide those two entries. While the pay
 * config has LianLian switched on, the bank card row shows the card bound to the LianLian account,
 * or 添加银行卡: tapping it then asks for the account application (lianlian/info → applyId →
 * lianlian/apply) and opens the returned page in WebActivity. Everything is loaded again in every
 * onResume, so the figures and the card are fresh after a transfer, a withdrawal or binding.
 */
public class WalletActivity extends BaseActivity {
    private ImageView back;
    private TextView type;
    private TextView balance;
    private TextView total_income;
    private TextView accumulated_shopping;
    private LinearLayout integral_container;
    private LinearLayout transfer_container;
    private LinearLayout withdraw_container;
    private LinearLayout add_bank_container;
    private TextView add_card;

    /**
     * There are six view models, one per request. All of them come from this activity's
     * ViewModelProvider in initView, so each keeps its instance across a rotation.
     */
    private PayConfigViewModel payConfigViewModel;
    private WalletFlowIncomeSumViewModel walletFlowIncomeSumViewModel;
    private WalletConfigViewModel walletConfigViewModel;
    private LianlianAccountViewModel lianlianAccountViewModel;
    private LianlianInfoViewModel lianlianInfoViewModel;
    private ApplyAddressViewModel applyAddressViewModel;

    /**
     * True once the LianLian account shows a bound card; the card row then opens nothing.
     */
    private boolean cardBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_wallet);
        // The root view is padded by the system bar insets, because edge-to-edge drawing would
        // otherwise put the top rows under the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // initView must run before initListener, which sets listeners on the views it binds. No
        // data is loaded here because onResume follows onCreate and does the loading.
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 转账、提现、绑卡返回后重新加载
        loadPayConfig();
        // The four loads are independent, so their order here does not decide which answer fills
        // the screen first.
        loadIncomeSum();
        loadWalletConfig();
        loadLianlianAccount();
    }

    private void initView() {
        back = findViewById(R.id.back);
        type = findViewById(R.id.type);
        balance = findViewById(R.id.balance);
        total_income = findViewById(R.id.total_income);
        accumulated_shopping = findViewById(R.id.accumulated_shopping);
        integral_container = findViewById(R.id.integral_container);
        transfer_container = findViewById(R.id.transfer_container);
        withdraw_container = findViewById(R.id.withdraw_container);
        add_bank_container = findViewById(R.id.add_bank_container);
        add_card = findViewById(R.id.add_card);

        payConfigViewModel = new ViewModelProvider(this).get(PayConfigViewModel.class);
        walletFlowIncomeSumViewModel = new ViewModelProvider(this).get(WalletFlowIncomeSumViewModel.class);
        walletConfigViewModel = new ViewModelProvider(this).get(WalletConfigViewModel.class);
        lianlianAccountViewModel = new ViewModelProvider(this).get(LianlianAccountViewModel.class);
        lianlianInfoViewModel = new ViewModelProvider(this).get(LianlianInfoViewModel.class);
        applyAddressViewModel = new ViewModelProvider(this).get(ApplyAddressViewModel.class);
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());

        // The integral, transfer and withdraw entries open their screens with no extras.
        integral_container.setOnClickListener(v -> {
            Intent intent = new Intent(WalletActivity.this, IntegralDetailActivity.class);
            startActivity(intent);
        });

        transfer_container.setOnClickListener(v -> {
            Intent intent = new Intent(WalletActivity.this, TransferActivity.class);
            startActivity(intent);
        });

        withdraw_container.setOnClickListener(v -> {
            Intent intent = new Intent(WalletActivity.this, WithdrawActivity.class);
            startActivity(intent);
        });

        add_bank_container.setOnClickListener(v -> {
            // cardBound starts false and is only set by the account answer, so until that answer
            // arrives a tap goes on to applyCard.
            if (cardBound) {
                return;
            }
            applyCard();
        });
    }

    private void loadPayConfig() {
        payConfigViewModel.getData().observe(this, new Observer<PayConfigResponse>() {
            @Override
            public void onChanged(PayConfigResponse payConfigResponse) {
                // The balance is shown exactly as the config returns it, with no currency sign
                // added.
                balance.setText(payConfigResponse.getWalletBalance());
                // The card row belongs to the LianLian pay account, so it is only shown while
                // LianLian is switched on.
                boolean online = Boolean.TRUE.equals(payConfigResponse.getLianLianStatus());
                // GONE also removes the row from the layout, so the rows below it move up.
                add_bank_container.setVisibility(online ? View.VISIBLE : View.GONE);
            }
        });
        // getData replaced the error LiveData, so it is fetched after the call.
        payConfigViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A failed config request only shows a toast; the balance and the card row's
                // visibility keep their last values.
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    private void loadIncomeSum() {
        walletFlowIncomeSumViewModel.getList().observe(this, new Observer<FlowIncomeSumResponse>() {
            @Override
            public void onChanged(FlowIncomeSumResponse flowIncomeSumResponse) {
                // Both sums come from one response: getTotal fills total income and getBuyPoints
                // fills the accumulated shopping figure.
                total_income.setText(flowIncomeSumResponse.getTotal());
                accumulated_shopping.setText(flowIncomeSumResponse.getBuyPoints());
            }
        });
        walletFlowIncomeSumViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    private void loadWalletConfig() {
        walletConfigViewModel.getList().observe(this, new Observer<WalletConfigResponse>() {
            @Override
            public void onChanged(WalletConfigResponse walletConfigResponse) {
                // The wallet config's name labels the wallet on this screen.
                type.setText(walletConfigResponse.getName());
                // Only an explicit false hides an entry; a config without the flag keeps it.
                transfer_container.setVisibility(Boolean.FALSE.equals(walletConfigResponse.getCanTransfer()) ? View.GONE : View.VISIBLE);
                // Traced: getCanWithdraw() false gives GONE; true or null gives VISIBLE, since
                // Boolean.FALSE.equals(null) is false.
                withdraw_container.setVisibility(Boolean.FALSE.equals(walletConfigResponse.getCanWithdraw()) ? View.GONE : View.VISIBLE);
            }
        });
        walletConfigViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    private void loadLianlianAccount() {
        lianlianAccountViewModel.getList().observe(this, new Observer<LianlianAccountResponse>() {
            @Override
            public void onChanged(LianlianAccountResponse lianlianAccountResponse) {
                String cardNo = lianlianAccountResponse.getCardNo();
                // An empty card number counts as unbound, the same as null, so the row then offers
                // to add a card.
                cardBound = cardNo != null && !cardNo.isEmpty();
                if (cardBound) {
                    // e.g. "招商银行 6225********1234"
                    String bankName = lianlianAccountResponse.getBankName();
                    // With no bank name, the label is the card number alone, without a leading
                    // space.
                    add_card.setText(bankName == null ? cardNo : bankName + " " + cardNo);
                } else {
                    // Both branches set the label, so an answer without a card replaces a card
                    // label shown by an earlier answer.
                    add_card.setText(R.string.add_credit_card);
                }
            }
        });
        lianlianAccountViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A failed account request leaves cardBound and the card label as they were
                // before.
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * Asks for the user's LianLian application, then for the page that binds a card to it, and
     * opens that page. The card shows on return through onResume.
     */
    private void applyCard() {
        // A tap starts the request for the user's LianLian info; only its answer can start the
        // page request.
        lianlianInfoViewModel.getList().observe(this, new Observer<LianlianInfoResponse>() {
            @Override
            public void onChanged(LianlianInfoResponse lianlianInfoResponse) {
                // openApplyPage is called only from inside this observer, so the address request
                // always follows the info answer and never runs on its own.
                openApplyPage(lianlianInfoResponse.getApplyId());
            }
        });
        lianlianInfoViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    private void openApplyPage(String applyId) {
        // The applyId from the info answer is the only input to the address request.
        applyAddressViewModel.getList(applyId).observe(this, new Observer<ApplyAddressResponse>() {
            @Override
            public void onChanged(ApplyAddressResponse applyAddressResponse) {
                Intent intent = new Intent(WalletActivity.this, WebActivity.class);
                // WebActivity gets the URL as "payload" and, as "name", the same add-card string
                // that the unbound row shows.
                intent.putExtra("payload", applyAddressResponse.getUrl());
                intent.putExtra("name", getString(R.string.add_credit_card));
                startActivity(intent);
            }
        });
        applyAddressViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Errors from the address request are shown as toasts with the application
                // context, as for every other load on this screen.
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
