/*
 * Second step of a password reset, for the account passed in the "account" extra. The confirm
 * button checks the phone, code and new password locally and then sends a ForgetPasswordRequest; a
 * 200 reply closes the screen. The get-code button sends a LoginSendCodeRequest for the phone. On
 * 200 it starts a 60-second countdown that disables the button and shows the seconds left until it
 * is re-enabled. countDownTimer is shared between startCountDown and the timer's own onFinish.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.ForgetPasswordRequest;
import com.obvazo.lab.entity.request.LoginSendCodeRequest;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;

public class ForgetPassword2Activity extends AppCompatActivity {

    private EditText phone, verify_code, password1, password2;
    private TextView get_verify_code, confirm;
    private UserRepository userRepository;
    private String account;
    private CountDownTimer countDownTimer;
    /**
     * 60000 ms total at 1000 ms per tick gives roughly one label update per second for a minute.
     */
    private static final long TOTAL_TIME = 60000;
    private static final long INTERVAL = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_forget_password2);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initView();
        initListener();
    }

    private void initView() {
        phone = findViewById(R.id.phone);
        verify_code = findViewById(R.id.verify_code);
        password1 = findViewById(R.id.password1);
        password2 = findViewById(R.id.password2);
        get_verify_code = findViewById(R.id.get_verify_code);
        confirm = findViewById(R.id.confirm);

        userRepository = new UserRepository();
        Intent intent = getIntent();
        // Null if the previous screen did not pass the extra; it is sent as-is in the request.
        account = intent.getStringExtra("account");
    }

    private void initListener() {
        confirm.setOnClickListener(view -> {
            String phone_str = phone.getText().toString();
            String verify_code_str = verify_code.getText().toString();
            String password1_str = password1.getText().toString();
            String password2_str = password2.getText().toString();

            // Checks run in order and stop at the first failure, so only one toast appears per
            // tap.
            if (phone_str.isEmpty()) {
                ToastUtils.showToast(this, "请输入手机号");
                return;
            }

            if (verify_code_str.isEmpty()) {
                ToastUtils.showToast(this, "请输入验证码");
                return;
            }

            if (password1_str.isEmpty()) {
                ToastUtils.showToast(this, "请输入新密码");
                return;
            }

            // Also rejects an empty confirmation when the first password is filled, since "abc"
            // does not equal "".
            if (!password1_str.equals(password2_str)) {
                ToastUtils.showToast(this, "两次密码不一致");
                return;
            }

            ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest(
                    account,
                    verify_code_str,
                    password1_str,
                    phone_str
            );
            // Toasts use the application context so they do not depend on this activity, which
            // finish() closes on success.
            userRepository.forgotPassword(forgetPasswordRequest).observeForever(response -> {
                if (response.getCode() == 200) {
                    ToastUtils.showToast(getApplicationContext(), "修改完成");
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.getMessage());
                }
            });
        });

        get_verify_code.setOnClickListener(view -> sendVerifyCode());
    }

    private void sendVerifyCode(){
        String phoneStr = phone.getText().toString();
        // The code is only requested for a non-empty phone; no format check is made here.
        if (phoneStr.isEmpty()){
            ToastUtils.showToast(this,"手机号不能为空");
            return;
        }

        LoginSendCodeRequest loginSendCodeRequest = new LoginSendCodeRequest(phoneStr);
        userRepository.loginSendCode(loginSendCodeRequest).observeForever(response -> {
            if (response.getCode() == 200){
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                startCountDown();
            }else {
                ToastUtils.showToast(getApplicationContext(),response.getMessage());
            }
        });
    }

    private void startCountDown(){
        // Cancelling any running timer stops two timers from writing to the same label.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }

        // 禁用按钮并置灰
        get_verify_code.setEnabled(false);
        get_verify_code.setTextColor(getResources().getColor(android.R.color.darker_gray));

        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 59400 ms left shows 59.
                long secondsLeft = millisUntilFinished / 1000;
                get_verify_code.setText(secondsLeft + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // 倒计时结束，恢复按钮状态
                get_verify_code.setEnabled(true);
                get_verify_code.setTextColor(getResources().getColor(R.color.colorPrimary));
                get_verify_code.setText(R.string.regain);
                // Clearing the reference means the next startCountDown has nothing to cancel.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }.start();
    }
}
