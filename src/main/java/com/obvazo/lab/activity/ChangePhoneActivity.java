/*
 * Rebinds the account to a new phone number in two steps on one screen, and the current step is
 * tracked only by next_step's label. In step one a code goes to the current number. On "next", the
 * entered code is kept in captcha, the masked current number gives way to the new-number field,
 * and the button is relabelled "保存". In step two a code is requested for the new number using
 * captcha, then the new number is submitted with that second code. Success stores the number under
 * "phone" in SecurePreferencesExample and closes the screen. Both steps share one getCode button
 * and one countdown.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.UserPhoneCodeRequest;
import com.obvazo.lab.entity.request.UserUpdateBindingPhoneCodeRequest;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;

public class ChangePhoneActivity extends BaseActivity {
    private ImageView back;
    private TextView next_step;
    private TextView getCode, phone;
    private EditText new_phone_number, codeEdit;
    /**
     * captcha holds the step-one code; it is set only when step one passes and is sent with the
     * new number's code request.
     */
    private String phone_number, captcha;
    private UserRepository userRepository;
    private static final long TOTAL_TIME = 60000; // 60秒
    private static final long INTERVAL = 1000; // 1秒间隔

    private CountDownTimer countDownTimer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_change_phone);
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
        phone = findViewById(R.id.phone);
        codeEdit = findViewById(R.id.code);
        getCode = findViewById(R.id.get_code);
        next_step = findViewById(R.id.next_step);
        new_phone_number = findViewById(R.id.new_phone_number);

        // The extra read here is "phone_number", not the "phone" extra the other screens read.
        phone_number = getIntent().getStringExtra("phone_number");
        phone.setText(maskPhoneNumber(phone_number));
        userRepository = new UserRepository();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCode.setOnClickListener(v -> {
            // The current step is read from next_step's label: "下一步" means step one. That literal
            // must match the text set in the layout and compared in next_step's listener.
            if (next_step.getText().toString().equals("下一步")) {
                sendVerifyCode();
            } else {
                sendUpdateVerifyCode();
            }

        });
        next_step.setOnClickListener(v -> {
            if (next_step.getText().toString().equals("下一步")) {
                // Step one only checks that the code field is filled; the code itself reaches the
                // server only in step two, inside the new-number request.
                if (codeEdit.getText().toString().isEmpty()) {
                    ToastUtils.showToast(this, "请填写验证码!");
                    return;
                }
                phone.setVisibility(View.GONE);
                new_phone_number.setVisibility(View.VISIBLE);
                captcha = codeEdit.getText().toString();
                // The field is cleared so the same input can take the code sent to the new number.
                codeEdit.setText("");
                next_step.setText("保存");
                // The button is re-enabled and relabelled at once, so a code for the new number
                // can be requested without waiting out step one's countdown.
                getCode.setEnabled(true);
                getCode.setTextColor(getResources().getColor(R.color.colorPrimary)); // 恢复颜色
                getCode.setText(R.string.get_verify_code);

                // Cancelling the step-one timer keeps its later ticks and its onFinish from
                // overwriting the reset button.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            } else {
                userUpdateBinding();
            }
        });
    }

    /**
     * Only an 11-character all-digit string is masked: "13812345678" becomes "138****5678". Null,
     * other lengths, and 11-character strings with non-digits come back unchanged.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() == 11) {
            return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return phoneNumber; // 返回原始号码，如果格式不正确
    }

    private void sendVerifyCode() {
        UserPhoneCodeRequest userPhoneCodeRequest = new UserPhoneCodeRequest(true);
        userRepository.userPhoneCode(userPhoneCodeRequest).observeForever(response -> {
            // A non-200 reply shows the server message and leaves the button enabled.
            if (response.getCode() == 200) {
                startCountDown();
            } else {
                ToastUtils.showToast(getApplicationContext(), response.getMessage());
            }
        });
    }

    private void sendUpdateVerifyCode() {
        // A code for the new number needs that number first; the number is sent together with
        // captcha.
        if (new_phone_number.getText().toString().isEmpty()) {
            ToastUtils.showToast(this, "请填写手机号码!");
            return;
        }
        UserUpdateBindingPhoneCodeRequest userUpdateBindingPhoneCodeRequest = new UserUpdateBindingPhoneCodeRequest(captcha,new_phone_number.getText().toString());
        userRepository.userUpdateBindingPhoneCode(userUpdateBindingPhoneCodeRequest).observeForever(response -> {
            if (response.getCode() == 200) {
                startCountDown();
            } else {
                ToastUtils.showToast(getApplicationContext(), response.getMessage());
            }
        });
    }

    private void userUpdateBinding() {
        if (new_phone_number.getText().toString().isEmpty()) {
            ToastUtils.showToast(this, "请填写手机号码!");
            return;
        }
        String code =codeEdit.getText().toString();
        // This is the code sent to the new number in step two, not captcha.
        if (code.isEmpty()) {
            ToastUtils.showToast(this, "请填写验证码!");
            return;
        }
        UserUpdateBindingPhoneCodeRequest userUpdateBindingPhoneCodeRequest = new UserUpdateBindingPhoneCodeRequest(code,new_phone_number.getText().toString());
        userRepository.userUpdateBinding(userUpdateBindingPhoneCodeRequest).observeForever(response -> {
            if (response.getCode() == 200) {
                ToastUtils.showToast(getApplicationContext(), "换绑成功");
                // ChangeTransactionPwdActivity falls back to this saved "phone" value when it gets
                // no phone extra.
                SecurePreferencesExample.saveSecureData(getApplicationContext(),"phone",new_phone_number.getText().toString());
                finish();
            } else {
                ToastUtils.showToast(getApplicationContext(), response.getMessage());
            }
        });


    }

    // 启动倒数计时
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 确保之前的计时器被取消
        }
        // 禁用 TextView 并设置初始状态
        getCode.setEnabled(false);
        getCode.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 置灰
        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 更新按钮文本显示剩余时间
                getCode.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // 倒数计时结束后
                getCode.setEnabled(true); // 可再次点击
                getCode.setTextColor(getResources().getColor(R.color.colorPrimary)); // 恢复颜色
                getCode.setText(R.string.regain); // 恢复按钮文本
                if (countDownTimer != null) {
                    countDownTimer.cancel(); // 取消计时器
                    countDownTimer = null; // 释放计时器
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); // 确保调用父类方法
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 取消计时器
            countDownTimer = null; // 释放计时器
        }
    }

}
