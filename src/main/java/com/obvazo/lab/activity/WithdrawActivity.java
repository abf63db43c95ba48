/*
 * Lets the user withdraw wallet points in two server steps. When the screen is created, loadConfig
 * observes the pay-config view model. It stores the wallet balance in allIntegral and shows it in
 * the balance label. Confirm sends the typed amount to walletDrawEd, and only a 200 code opens the
 * password dialog. The password entered there builds a WithdrawRequest and calls walletWithdraw,
 * and a 200 code closes the screen. Any other code, at either step, shows the server's message as
 * a toast.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.WithdrawRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.PayConfigResponse;
import com.obvazo.lab.fragment.PasswordDialogFragment;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.PayConfigViewModel;

public class WithdrawActivity extends AppCompatActivity {
    private TextView all;
    private TextView confirm;
    private ImageView back;
    private EditText integral_text;
    private UserRepository userRepository;
    private PayConfigViewModel payConfigViewModel;
    private TextView available_integral;
    /**
     * Balance string from the latest pay-config emission; stays null until the first response
     * arrives.
     */
    private String allIntegral;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_withdraw);
        // Pads the root view by the system-bar insets, because edge-to-edge drawing would
        // otherwise place content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        all = findViewById(R.id.all);
        confirm = findViewById(R.id.confirm);
        back = findViewById(R.id.back);
        integral_text = findViewById(R.id.integral_text);
        available_integral = findViewById(R.id.available_integral);
        userRepository = new UserRepository();
        payConfigViewModel = new ViewModelProvider(this).get(PayConfigViewModel.class);
        // loadConfig observes payConfigViewModel, so it has to run after the provider call above
        // has assigned it.
        loadConfig();
    }
    private void initListener() {
        back.setOnClickListener(v -> {
            finish();
        });
        // Copies the whole balance into the input so the user need not type it.
        all.setOnClickListener(v -> {
            integral_text.setText(allIntegral);
        });
        confirm.setOnClickListener(v -> {
            String value = integral_text.getText().toString();
            // Only an empty field is rejected locally; any other text goes to the server, and the
            // flow continues only on a 200 code.
            if(value.isEmpty()){
                ToastUtils.showToast(this, "请输入积分");
                return;
            }
            // Each tap observes a new LiveData from the repository; the password step opens only
            // when this first call answers 200.
            userRepository.walletDrawEd(value).observe(this, new Observer<NormalResponse>() {
                @Override
                public void onChanged(NormalResponse normalResponse) {
                    if(normalResponse.getCode() == 200){
                        openPaymentDialog();
                        return;
                    }
                    ToastUtils.showToast(getApplicationContext(), normalResponse.getMessage());
                }
            });
        });
    }
    private void openPaymentDialog(){
        PasswordDialogFragment dialogFragment = new PasswordDialogFragment();
        dialogFragment.setOnPasswordInputListener(new PasswordDialogFragment.OnPasswordInputListener() {
            @Override
            public void onInputFinish(String password) {
                // The amount is read from the field again when the password is entered, so an edit
                // made while the dialog was open is what gets sent.
                String value = integral_text.getText().toString();
                // The request carries the amount, a fixed description string, the entered password
                // and the fixed value "1".
                WithdrawRequest withdrawRequest = new WithdrawRequest(value,"用户提现",password,"1");
                userRepository.walletWithdraw(withdrawRequest).observe(WithdrawActivity.this, new Observer<NormalResponse>() {
                    @Override
                    public void onChanged(NormalResponse normalResponse) {
                        if(normalResponse.getCode() == 200){
                            ToastUtils.showToast(getApplicationContext(), "提现成功");
                            // Success closes the screen; a failure leaves it open with the amount
                            // still in the field for another attempt.
                            finish();
                            return;
                        }
                        ToastUtils.showToast(getApplicationContext(), normalResponse.getMessage());
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "PaymentDialog");
    }
    private void loadConfig(){
        payConfigViewModel.getData().observe(this, new Observer<PayConfigResponse>() {
            @Override
            public void onChanged(PayConfigResponse payConfigResponse) {
                // Each emission replaces allIntegral, so the all button uses whichever balance
                // arrived last.
                allIntegral = payConfigResponse.getWalletBalance();
                available_integral.setText("可提现积分￥"+allIntegral);
            }
        });
    }
}
