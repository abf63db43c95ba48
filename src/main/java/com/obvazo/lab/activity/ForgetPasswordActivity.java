/*
 * First step of a password reset: it takes an account name and asks the server, through
 * checkAccount, whether it can proceed. On code 200 it opens ForgetPassword2Activity with the
 * account as the "account" extra; otherwise it shows the server message.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;

public class ForgetPasswordActivity extends AppCompatActivity {

    private EditText account;
    private TextView next_step;

    UserRepository userRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_forget_password);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initView();
        initListener();
    }

    private void initView(){
        account = findViewById(R.id.account);
        next_step = findViewById(R.id.next_step);

        userRepository = new UserRepository();
    }

    private void initListener(){
        next_step.setOnClickListener(view -> {
            String account_str = account.getText().toString();
            // Only an empty string is rejected; text made of spaces is sent unchanged.
            if (account_str.isEmpty()){
                ToastUtils.showToast(this,"请输入账号");
                return;
            }
            // Each tap sends a new check. The next screen opens only on a 200 response, and no
            // reply reaches this screen once it is destroyed.
            userRepository.checkAccount(account_str).observe(this, response -> {
                // A null reply is treated as a network error rather than as a server rejection.
                if (response != null && response.getCode() == 200){
                    Intent intent = new Intent(getApplicationContext(),ForgetPassword2Activity.class);
                    // The key "account" must match the one ForgetPassword2Activity reads with
                    // getStringExtra.
                    intent.putExtra("account",account_str);
                    startActivity(intent);
                }else {
                    ToastUtils.showToast(getApplicationContext(),response == null ? "网络错误" : response.getMessage());
                }
            });
        });
    }
}
