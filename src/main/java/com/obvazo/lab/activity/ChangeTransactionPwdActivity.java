/*
 * Sets a new transaction password after phone verification. The screen shows the phone from the
 * "phone" extra or, if that is null or empty, the value stored under "phone" in
 * SecurePreferencesExample. The code button requests a code through userPhoneCode and starts a 60
 * s lockout only on a 200 reply. Submit checks the code and both password fields locally, then
 * sends the code and new password to changeTransactionPassword and closes on success. The
 * countDownTimer field is shared by startCountDown, its onFinish and onDestroy.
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
import com.obvazo.lab.entity.request.UserPhoneCodeRequest;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;

import java.util.Objects;

public class ChangeTransactionPwdActivity extends AppCompatActivity {

    private ImageView back;
    private TextView phone_number, get_verify_code,submit;
    private EditText code,transaction_pwd,confirm_transaction_pwd;
    private UserRepository userRepository;
    private CountDownTimer countDownTimer;
    private static final long TOTAL_TIME = 60000; // 60秒
    private static final long INTERVAL = 1000; // 1秒间隔
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_change_transaction_pwd);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }
    private void initView() {
        back=findViewById(R.id.back);
        phone_number=findViewById(R.id.phone_number);
        get_verify_code=findViewById(R.id.get_verify_code);
        code=findViewById(R.id.code);
        submit=findViewById(R.id.submit);
        transaction_pwd=findViewById(R.id.transaction_pwd);
        confirm_transaction_pwd=findViewById(R.id.confirm_transaction_pwd);
        String phoneNumber= getIntent().getStringExtra("phone");
        // An empty extra counts as missing. The stored value defaults to an empty string, so the
        // label can end up blank.
        if(phoneNumber==null||phoneNumber.isEmpty()){
            phoneNumber= SecurePreferencesExample.getSecureData(this,"phone","");
        }
        // The number is only displayed; the code request does not take it.
        phone_number.setText(phoneNumber);
        userRepository=new UserRepository();
    }
    private void initListener() {
        get_verify_code.setOnClickListener(v -> {
            sendVerifyCode();
        });
        back.setOnClickListener(v->finish() );
        submit.setOnClickListener(v->{
            String codeStr=code.getText().toString();
            // Checks stop at the first failure: code, then both passwords filled, then equal.
            if(codeStr.isEmpty()){
                ToastUtils.showToast(this,"请输入验证码");
                return;
            }
            String strNew_pwd=transaction_pwd.getText().toString();
            String strConfirm_new_pwd=confirm_transaction_pwd.getText().toString();
            if(strNew_pwd.isEmpty() || strConfirm_new_pwd.isEmpty()){
                ToastUtils.showToast(this,"请输入交易密码");
                return;
            }
            if(!Objects.equals(strNew_pwd, strConfirm_new_pwd)){
                ToastUtils.showToast(this,"交易密码不一致");
                return;
            }
            // Only the code and the new password are sent; the confirm field exists for the local
            // match check.
            userRepository.changeTransactionPassword(codeStr,strNew_pwd).observeForever(response -> {
                // A null response is shown as a network error. Other non-200 replies show the
                // server message and keep the screen open so the user can retry.
                if(response != null && response.getCode() == 200){
                    ToastUtils.showToast(getApplicationContext(), "修改成功");
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), response == null ? "网络错误" : response.getMessage());
                }
            });


        });

    }
    private void sendVerifyCode() {
        UserPhoneCodeRequest userPhoneCodeRequest=new UserPhoneCodeRequest(true);
        userRepository.userPhoneCode(userPhoneCodeRequest).observeForever(response -> {
            // The lockout starts only after a 200 reply, so a failed send leaves the button
            // usable.
            if(response != null && response.getCode() == 200){
                startCountDown();
            } else {
                ToastUtils.showToast(getApplicationContext(), response == null ? "网络错误" : response.getMessage());
            }
        });



    }
    private void startCountDown() {
        // Cancelling the previous timer keeps two countdowns off the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 确保之前的计时器被取消
        }
        // 禁用 TextView 并设置初始状态
        get_verify_code.setEnabled(false);
        get_verify_code.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 置灰
        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are whole by truncation: 45300 ms left reads as 45.
                get_verify_code.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                get_verify_code.setEnabled(true);
                get_verify_code.setTextColor(getResources().getColor(R.color.colorPrimary)); // 恢复颜色
                get_verify_code.setText(R.string.regain);
                // Nulling the field lets onDestroy skip a timer that has already ended and marks
                // none as active.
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

}
