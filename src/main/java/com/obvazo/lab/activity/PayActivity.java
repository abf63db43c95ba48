package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.PaymentRequest;
import com.obvazo.lab.entity.response.order.PaymentResponse;
import com.obvazo.lab.entity.response.user.PayConfigResponse;
import com.obvazo.lab.fragment.PasswordDialogFragment;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.order.PaymentViewModel;
import com.obvazo.lab.viewmodel.user.PayConfigViewModel;

/**
 * 订单支付
 *
 * Shows the amount of the order passed in the extras "orderNo" and "payPrice" and the pay methods
 * the pay config (GET /api/front/pay/get/config) switches on: the shop wallet (walletStatus, with
 * walletBalance) and online payment through the LianLian cash desk (lianLianStatus). Both pay
 * through POST /api/front/pay/payment. Wallet: payType and payChannel "wallet", after the payment
 * password unless the config turns it off; success opens OrderDetailActivity. Online: payType and
 * payChannel "lianlian"; the answer's lianLianCashierConfig is the cash desk token handed to
 * CashDeskActivity with payPrice and orderNo.
 */
public class PayActivity extends BaseActivity {
    private static final String PAY_WALLET = "wallet";
    private static final String PAY_LIANLIAN = "lianlian";

    private ImageView back;
    private TextView money, orderNo_text, balance, pay_now;
    private CheckBox checkbox1, checkbox2;

    private PayConfigViewModel payConfigViewModel;
    private PaymentViewModel paymentViewModel;

    private String orderNo, payPrice;
    /**
     * Null until the config has loaded. Only an explicit false skips the password dialog.
     */
    private Boolean walletPayOpenPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_pay);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
        loadConfig();
    }

    private void initView() {
        back = findViewById(R.id.back);
        money = findViewById(R.id.money);
        orderNo_text = findViewById(R.id.orderNo);
        balance = findViewById(R.id.balance);
        pay_now = findViewById(R.id.pay_now);
        checkbox1 = findViewById(R.id.checkbox1);
        checkbox2 = findViewById(R.id.checkbox2);

        orderNo = getIntent().getStringExtra("orderNo");
        payPrice = getIntent().getStringExtra("payPrice");
        money.setText("￥" + payPrice);
        orderNo_text.setText(orderNo);

        payConfigViewModel = new ViewModelProvider(this).get(PayConfigViewModel.class);
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());
        // The two methods exclude each other, as on the cash desk.
        checkbox1.setOnClickListener(v -> {
            checkbox1.setChecked(true);
            checkbox2.setChecked(false);
        });
        checkbox2.setOnClickListener(v -> {
            checkbox1.setChecked(false);
            checkbox2.setChecked(true);
        });
        pay_now.setOnClickListener(v -> {
            if (checkbox1.isChecked()) {
                payByWallet();
            } else if (checkbox2.isChecked()) {
                pay(PAY_LIANLIAN, null);
            } else {
                ToastUtils.showToast(this, "请选择支付方式");
            }
        });
    }

    /**
     * Shows only the methods the config switches on and checks the first one shown.
     */
    private void loadConfig() {
        payConfigViewModel.getData().observe(this, new Observer<PayConfigResponse>() {
            @Override
            public void onChanged(PayConfigResponse payConfigResponse) {
                walletPayOpenPassword = payConfigResponse.getWalletPayOpenPassword();
                boolean wallet = Boolean.TRUE.equals(payConfigResponse.getWalletStatus());
                boolean online = Boolean.TRUE.equals(payConfigResponse.getLianLianStatus());
                balance.setText("可用余额：￥" + payConfigResponse.getWalletBalance());
                checkbox1.setVisibility(wallet ? View.VISIBLE : View.GONE);
                balance.setVisibility(wallet ? View.VISIBLE : View.GONE);
                checkbox2.setVisibility(online ? View.VISIBLE : View.GONE);
                checkbox1.setChecked(wallet);
                checkbox2.setChecked(!wallet && online);
            }
        });
        payConfigViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * 余额（钱包）支付：先输入支付密码
     */
    private void payByWallet() {
        if (Boolean.FALSE.equals(walletPayOpenPassword)) {
            pay(PAY_WALLET, "");
            return;
        }
        PasswordDialogFragment dialogFragment = new PasswordDialogFragment();
        dialogFragment.setOnPasswordInputListener(new PasswordDialogFragment.OnPasswordInputListener() {
            @Override
            public void onInputFinish(String password) {
                pay(PAY_WALLET, password);
            }

            @Override
            public void onCancel() {
                // 取消输入，留在支付页
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "PaymentDialog");
    }

    /**
     * POST /api/front/pay/payment {orderNo, payChannel, payType, pwd, scene:0}.
     */
    private void pay(String payType, String pwd) {
        PaymentRequest request = new PaymentRequest(orderNo, payType, payType, pwd, 0);
        paymentViewModel.getData(request).observe(this, new Observer<PaymentResponse>() {
            @Override
            public void onChanged(PaymentResponse paymentResponse) {
                if (PAY_WALLET.equals(payType)) {
                    ToastUtils.showToast(getApplicationContext(), "支付成功");
                    Intent intent = new Intent(PayActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);
                    finish();
                    return;
                }
                Intent intent = new Intent(PayActivity.this, CashDeskActivity.class);
                intent.putExtra("token", paymentResponse.getLianLianCashierConfig());
                intent.putExtra("payPrice", payPrice);
                intent.putExtra("orderNo", orderNo);
                // This screen stays below the cash desk, so backing out of it returns here.
                startActivity(intent);
            }
        });
        // getData replaced the error LiveData, so it is fetched after the call.
        paymentViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
