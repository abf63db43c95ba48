/*
 * Changes the password through a code sent to the user's phone. The verify-code button calls
 * userPhoneCode and, on a 200 reply, locks itself for a 60 s countdown. The confirm button checks
 * the code and both password fields locally before sending ResetPwdRequest, and closes the screen
 * on success. The single countDownTimer field is shared by startCountDown, its own onFinish and
 * onDestroy, and each of them cancels it.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.ResetPwdRequest;
import com.obvazo.lab.entity.request.UserPhoneCodeRequest;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;

import java.util.Objects;

public class ChangePasswordActivity extends AppCompatActivity {

    private TextView confirm_change,phone_number,get_verify_code;
    private EditText new_pwd,confirm_new_pwd,code;
    private ImageView back;
    private CountDownTimer countDownTimer;
    /**
     * TOTAL_TIME and INTERVAL give a 60 s lockout whose label updates about once a second.
     */
    private static final long TOTAL_TIME = 60000; // 60秒
    private static final long INTERVAL = 1000; // 1秒间隔
    private UserRepository userRepository;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_change_password);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }
    private void initView(){
        phone_number=findViewById(R.id.phone_number);
        get_verify_code=findViewById(R.id.get_verify_code);
        confirm_change=findViewById(R.id.confirm_change);
        new_pwd=findViewById(R.id.new_pwd);
        back=findViewById(R.id.back);
        confirm_new_pwd=findViewById(R.id.confirm_new_pwd);
        code=findViewById(R.id.code);
        // The phone extra is only displayed; the code request built in sendVerifyCode does not
        // carry it.
        phone_number.setText("当前手机号:"+getIntent().getStringExtra("phone"));
        userRepository=new UserRepository();

    }
    private void initListener(){
        get_verify_code.setOnClickListener(v -> {
            sendVerifyCode();
        });
        back.setOnClickListener(v -> finish());
        confirm_change.setOnClickListener(v -> {
            String codeStr=code.getText().toString();
            // Checks run in order: code, then both passwords filled, then match. Only the first
            // failing rule gets a toast.
            if(codeStr.isEmpty()){
                ToastUtils.showToast(this,"请输入验证码");
                return;
            }
            String strNew_pwd=new_pwd.getText().toString();
            String strConfirm_new_pwd=confirm_new_pwd.getText().toString();
            if(strNew_pwd.isEmpty() || strConfirm_new_pwd.isEmpty()){
                ToastUtils.showToast(this,"请输入密码");
                return;
            }
            if(!Objects.equals(strNew_pwd, strConfirm_new_pwd)){
                ToastUtils.showToast(this,"密码不一致");
                return;
            }
            // Only the new password is sent; the confirm field serves just the local equality
            // check.
            ResetPwdRequest request = new ResetPwdRequest(codeStr,strNew_pwd);
            userRepository.resetPwd(request).observeForever(response -> {
                // A null response is shown as a network error. Any other non-200 reply shows the
                // server message and keeps the screen open for another try.
                if(response != null && response.getCode() == 200){
                    ToastUtils.showToast(getApplicationContext(), "修改成功");
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), response == null ? "网络错误" : response.getMessage());
                }
            });

        });
    }
    private void startCountDown() {
        // Cancelling any earlier timer keeps two countdowns from writing to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 确保之前的计时器被取消
        }
        // 禁用 TextView 并设置初始状态
        get_verify_code.setEnabled(false);
        get_verify_code.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 置灰
        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59800 ms left shows as 59.
                get_verify_code.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                get_verify_code.setEnabled(true);
                get_verify_code.setTextColor(getResources().getColor(R.color.colorPrimary)); // 恢复颜色
                get_verify_code.setText(R.string.regain);
                // Nulling the field after the finish tells the next startCountDown, and onDestroy,
                // that no timer is active.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep this finished screen and write to its views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    private void sendVerifyCode() {
        UserPhoneCodeRequest userPhoneCodeRequest=new UserPhoneCodeRequest(true);
        userRepository.userPhoneCode(userPhoneCodeRequest).observeForever(response -> {
            // The countdown starts only after a 200 reply, so a failed send leaves the button
            // enabled for a retry.
            if(response != null && response.getCode() == 200){
                startCountDown();
            } else {
                ToastUtils.showToast(getApplicationContext(), response == null ? "网络错误" : response.getMessage());
            }
        });



    }
}
