/*
 * Moves a wallet balance to another account. The screen shows the balance from pay config and can
 * look up the receiver's details. The next-step button checks that both fields are filled and then
 * asks the server whether a transaction password exists. Without one, the user is offered
 * ChangeTransactionPwdActivity. With one, two confirmation dialogs must be accepted in order
 * before PasswordDialogFragment collects the password that goes into the transfer request. A
 * successful transfer closes the screen.
 */
package com.obvazo.lab.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.WalletTransferRequest;
import com.obvazo.lab.entity.response.user.AccountUserResponse;
import com.obvazo.lab.entity.response.user.PayConfigResponse;
import com.obvazo.lab.fragment.PasswordDialogFragment;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.AccountUserViewModel;
import com.obvazo.lab.viewmodel.user.PayConfigViewModel;

import java.util.Objects;

public class TransferActivity extends AppCompatActivity {

    private ImageView back;
    /**
     * inquire looks up the receiver, account_info shows the result, and next_step starts the
     * transfer flow.
     */
    private TextView balance, inquire, next_step, account_info;
    private PayConfigViewModel payConfigViewModel;
    private EditText receiver_account, transfer_num;
    private UserRepository userRepository;
    private AccountUserViewModel accountUserViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_transfer);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        back = findViewById(R.id.back);
        balance = findViewById(R.id.balance);
        inquire = findViewById(R.id.inquire);
        receiver_account = findViewById(R.id.receiver_account);
        account_info = findViewById(R.id.account_info);
        transfer_num = findViewById(R.id.transfer_num);
        next_step = findViewById(R.id.next_step);

        payConfigViewModel = new ViewModelProvider(this).get(PayConfigViewModel.class);
        accountUserViewModel = new ViewModelProvider(this).get(AccountUserViewModel.class);

        userRepository = new UserRepository();
        // Starts the balance load as soon as the views exist; the text changes when the pay config
        // arrives.
        loadPayConfig();
    }

    private void initListener() {
        back.setOnClickListener(v -> {
            finish();
        });

        inquire.setOnClickListener(v -> {
            // The raw text is not trimmed, so an entry made only of spaces passes the empty check.
            String username = receiver_account.getText().toString();
            if (username.isEmpty()) {
                ToastUtils.showToast(this, "请填写账号");
                return;
            }
            // account_info becomes visible only when a lookup result arrives, and then shows
            // nickname, account and phone joined by "/" between "**" marks.
            accountUserViewModel.getData(username).observe(this, new Observer<AccountUserResponse>() {
                @Override
                public void onChanged(AccountUserResponse accountUserResponse) {
                    account_info.setVisibility(View.VISIBLE);
                    account_info.setText("**" + accountUserResponse.getNickname() + "/" + accountUserResponse.getAccount() + "/" + accountUserResponse.getPhone() + "**");
                }
            });
            accountUserViewModel.getErrorMessage().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String message) {
                    ToastUtils.showToast(getApplicationContext(), message);
                }
            });
        });

        next_step.setOnClickListener(v -> {
            String accountStr = receiver_account.getText().toString();
            if (accountStr.isEmpty()) {
                ToastUtils.showToast(this, "请填写账号");
                return;
            }
            // Only emptiness is checked; the amount is never parsed, so any non-empty text goes on
            // to the request.
            String transferNumStr = transfer_num.getText().toString();
            if (transferNumStr.isEmpty()) {
                ToastUtils.showToast(this, "请填写购物");
                return;
            }
            // A 200 response with data false means no transaction password is set. Data true
            // starts the confirmation dialogs.
            userRepository.getPayPwd().observeForever(response -> {
                if (response.getCode() == 200) {
                    if (Objects.equals((boolean) response.getData(), false)) {
                        noPwdAlert();
                    } else {
                        pwdAlert();
                    }
                } else {
                    // On any other code the server's message is shown and no dialog opens.
                    ToastUtils.showToast(getApplicationContext(), response.getMessage());
                }
            });
        });
    }

    private void loadPayConfig() {
        payConfigViewModel.getData().observe(this, new Observer<PayConfigResponse>() {
            @Override
            public void onChanged(PayConfigResponse payConfigResponse) {
                // The balance text is replaced each time the pay config LiveData emits.
                balance.setText(payConfigResponse.getWalletBalance());
            }
        });
    }

    /**
     * Confirm leads to the password setup screen; Cancel only closes the dialog. In both cases no
     * transfer happens, and the user must tap next step again.
     */
    private void noPwdAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您还未设置交易密码,是否去设置？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), ChangeTransactionPwdActivity.class);
                TransferActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back or an outside tap closes the dialog without a callback, which behaves the same as
        // Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }


    /**
     * The first of two confirmations; only Confirm goes on to twiceAlert, and Cancel ends the
     * flow.
     */
    private void pwdAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("购物账户转让提示");
        builder.setMessage("1.转让成功后,将从本账户购物中扣除相应的购物账户转让数量。2.转让操作不可撤销,因为个人原因导致转让错误等问题将由本账户持有者自行承担。请再次核对【接收人】信息吴误并确认是否继续操作。");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                twiceAlert();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }

    /**
     * The second confirmation; only Confirm opens the password entry.
     */
    private void twiceAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("转让比例确认");
        builder.setMessage("购物比例已调整,请确认您要转让的数量");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openPaymentDialog();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }


    /**
     * 打开支付密码输入弹窗
     */
    private void openPaymentDialog() {
        PasswordDialogFragment dialogFragment = new PasswordDialogFragment();
        dialogFragment.setOnPasswordInputListener(new PasswordDialogFragment.OnPasswordInputListener() {
            @Override
            public void onInputFinish(String password) {
                // The receiver is read again when the password is finished, so it is the current
                // field text that is sent, even if it changed after the inquiry.
                String receiverAccount = receiver_account.getText().toString();
                // The password and the amount go into the request as typed; the other arguments are
                // the fixed strings shown.
                WalletTransferRequest walletTransferRequest = new WalletTransferRequest(receiverAccount, transfer_num.getText().toString(), "转账", password, "1");
                // On 200 a success toast is shown and the screen closes. Any other code shows the
                // server message and keeps the screen open, so the user can try again.
                userRepository.walletTransfer(walletTransferRequest).observeForever(response -> {
                    if (response.getCode() == 200) {
                        ToastUtils.showToast(getApplicationContext(), "交易完成");
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), response.getMessage());
                    }
                });
            }

            @Override
            public void onCancel() {
                // 用户取消输入
            }
        });
        // Shown under the tag "PaymentDialog". If the user cancels the input, no request is sent.
        dialogFragment.show(getSupportFragmentManager(), "PaymentDialog");
    }
}
