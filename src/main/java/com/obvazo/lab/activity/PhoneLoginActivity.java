/*
 * Lets a user sign in with a phone number and an SMS verification code, or move to other login
 * screens. onCreate inflates the layout and pads it by the system-bar insets. It then runs
 * initView, which binds views, creates repositories and view models and shows the configured top
 * logo, and then initListener, which wires the clicks. The code button sends a code and, on
 * success, starts a 60-second countdown that disables the button. The login button checks both
 * fields and encrypts a timestamp. It verifies the account list, performs the captcha login,
 * stores token, phone and id in secure preferences and restarts MainActivity in a fresh task.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.EditText;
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
import com.obvazo.lab.entity.request.LoginAccountListRequest;
import com.obvazo.lab.entity.request.LoginMobileCaptchaRequest;
import com.obvazo.lab.entity.request.LoginSendCodeRequest;
import com.obvazo.lab.entity.response.config.LoginConfigResponse;
import com.obvazo.lab.entity.response.user.LoginMobileCaptchaResponse;
import com.obvazo.lab.repository.config.ConfigRepository;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.CryptoUtils;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.config.LoginViewModel;
import com.obvazo.lab.viewmodel.user.PhoneLoginViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity {
    private static final long TOTAL_TIME = 60000; // 1分钟
    private static final long INTERVAL = 1000; // 每隔1秒更新一次

    private LinearLayout wx_login, account_login, login;
    private ImageView back, home, top_logo;
    private TextView phone_number, user_agreement, private_agreement, get_validate_code;
    private EditText validate_code;

    private UserRepository userRepository;
    private ConfigRepository configRepository;
    private LoginViewModel loginViewModel;
    private PhoneLoginViewModel phoneLoginViewModel;

    /**
     * Holds the running resend countdown, or null when none runs; startCountDown cancels any
     * previous instance and onFinish resets it to null.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // Applied before setContentView so the layout inflates with the no-action-bar theme.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_phone_login);
        // EdgeToEdge lets content draw under the system bars, so the root view is padded by their
        // insets to keep controls visible; the insets are returned unconsumed so children still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // initView must run first because every listener set in initListener dereferences views,
        // repositories and view models assigned there.
        initView();
        initListener();
    }

    private void initView() {
        wx_login = findViewById(R.id.wx_login);
        account_login = findViewById(R.id.account_login);
        back = findViewById(R.id.back);
        home = findViewById(R.id.home);
        top_logo = findViewById(R.id.top_logo);
        login = findViewById(R.id.login);
        phone_number = findViewById(R.id.phone_number);
        user_agreement = findViewById(R.id.user_agreement);
        private_agreement = findViewById(R.id.private_agreement);
        validate_code = findViewById(R.id.validate_code);
        get_validate_code = findViewById(R.id.get_validate_code);

        userRepository = new UserRepository();
        configRepository = new ConfigRepository();
        // ViewModelProvider scoped to this activity returns the same instances across
        // configuration changes, so their LiveData survives rotation.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        phoneLoginViewModel = new ViewModelProvider(this).get(PhoneLoginViewModel.class);

        // Bound to this activity's lifecycle, so the logo refreshes on each config emission and
        // the observer is dropped when the activity is destroyed.
        loginViewModel.getList().observe(this, new Observer<LoginConfigResponse>() {
            @Override
            public void onChanged(LoginConfigResponse loginConfigResponse) {
                LoadImg.loadImage(top_logo, loginConfigResponse.getMobileTopLogo());
            }
        });
    }

    private void initListener() {
        // The screen finishes after launching the other login screen so only one login screen
        // stays on the back stack; the no-animation flag makes the swap look in place.
        wx_login.setOnClickListener(v -> {
            Intent intent = new Intent(PhoneLoginActivity.this, WxLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });

        private_agreement.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
            intent.putExtra("payload", "https://www.shop.example/privacy/index.html");
            intent.putExtra("name", "隐私协议");
            startActivity(intent);
        });

        user_agreement.setOnClickListener(v -> {
            // observeForever has no lifecycle owner, so this callback is not tied to the
            // activity's state.
            configRepository.agreementUserInfo().observeForever(response -> {
                // Only code 200 counts as success; any other code shows the server's message as a
                // toast.
                if (response.getCode() == 200) {
                    // The response data is turned into text and parsed as JSON, and its
                    // "agreement" field becomes the page payload; a malformed body or missing
                    // field throws JSONException, rethrown unchecked.
                    String content = response.getData().toString();
                    try {
                        JSONObject data = new JSONObject(content);
                        String agreement = data.getString("agreement");
                        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                        intent.putExtra("payload", agreement);
                        intent.putExtra("name", "用户协议");
                        startActivity(intent);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                } else {
                    ToastUtils.showToast(getApplicationContext(), response.getMessage());
                }

            });

        });

        account_login.setOnClickListener(v -> {
            Intent intent = new Intent(PhoneLoginActivity.this, AccountLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });

        back.setOnClickListener(v -> {
            finish();
        });

        home.setOnClickListener(v -> {
            Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
            // MainActivity becomes the root and Back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        get_validate_code.setOnClickListener(v -> {
            sendVerifyCode();
        });

        login.setOnClickListener(v -> {
            String phone = phone_number.getText().toString();
            // Both fields are only checked for emptiness; format and length are left to the
            // server.
            if (phone.isEmpty()) {
                ToastUtils.showToast(PhoneLoginActivity.this, "手机号不能为空");
                return;
            }
            String captcha = validate_code.getText().toString();
            if (captcha.isEmpty()) {
                ToastUtils.showToast(PhoneLoginActivity.this, "验证码不能为空");
                return;
            }
            // The time plus 100 ms is turned into a decimal string and encrypted, e.g. 5000
            // becomes "5100" before encryption. The one-element array lets the value be assigned
            // inside the try block while still being captured by the later lambda.
            long currentTimestamp = System.currentTimeMillis();
            final String[] timestamp = {""};
            try {
                timestamp[0] = CryptoUtils.encrypted(String.valueOf(currentTimestamp + 100));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // The account-list check runs first with the same captcha and phone; only a 200 reply
            // goes on to the actual captcha login.
            LoginAccountListRequest loginAccountListRequest = new LoginAccountListRequest(captcha, phone);

            userRepository.getAccountList(loginAccountListRequest).observeForever(response -> {
                if (response.getCode() == 200) {
                    // Carries the captcha, the encrypted timestamp and the phone, with empty
                    // strings and false for the remaining fields.
                    LoginMobileCaptchaRequest loginMobileCaptchaRequest = new LoginMobileCaptchaRequest(captcha, timestamp[0], "", false, "",
                            phone, "");
                    phoneLoginViewModel.getList(loginMobileCaptchaRequest).observe(PhoneLoginActivity.this, new Observer<LoginMobileCaptchaResponse>() {
                        @Override
                        public void onChanged(LoginMobileCaptchaResponse loginMobileCaptchaResponse) {
                            // The token, phone and numeric id are saved under the keys "token",
                            // "phone" and "id"; id goes through the int variant.
                            SecurePreferencesExample.saveSecureData(getApplicationContext(), "token", loginMobileCaptchaResponse.getToken());
                            SecurePreferencesExample.saveSecureData(getApplicationContext(), "phone", loginMobileCaptchaResponse.getPhone());
                            SecurePreferencesExample.saveSecureDataInt(getApplicationContext(), "id", loginMobileCaptchaResponse.getId());
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Also persists the configured default avatar under "h5DefaultAvatar";
                            // this observer is bound to this activity, so it only fires while the
                            // activity is alive.
                            loginViewModel.getList().observe(PhoneLoginActivity.this, new Observer<LoginConfigResponse>() {
                                @Override
                                public void onChanged(LoginConfigResponse loginConfigResponse) {
                                    LoadImg.loadImage(top_logo, loginConfigResponse.getMobileTopLogo());
                                    SecurePreferencesExample.saveSecureData(getApplicationContext(), "h5DefaultAvatar",
                                            loginConfigResponse.getH5DefaultAvatar());
                                }
                            });
                        }
                    });
                    // Error text emitted by the phone-login view model is shown as a toast.
                    phoneLoginViewModel.getErrorMessage().observe(PhoneLoginActivity.this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            ToastUtils.showToast(getApplicationContext(), s);
                        }
                    });
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.getMessage());
                }

            });

        });
    }

    /**
     * Rejects an empty phone number and otherwise requests a code. The countdown starts only on
     * server code 200, so a failed send leaves the button enabled for another try.
     */
    private void sendVerifyCode() {
        // 调用发送验证码的接口
        String phone = phone_number.getText().toString();
        if (phone.isEmpty()) {
            ToastUtils.showToast(PhoneLoginActivity.this, "手机号不能为空");
            return;
        }

        LoginSendCodeRequest loginSendCodeRequest = new LoginSendCodeRequest(phone);

        userRepository.loginSendCode(loginSendCodeRequest).observeForever(response -> {
            if (response.getCode() == 200) {
                startCountDown();
            } else {
                ToastUtils.showToast(getApplicationContext(), response.getMessage());
            }
        });
    }

    private void startCountDown() {
        // Cancelling an earlier timer keeps two countdowns from writing to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The button is disabled and greyed for the whole countdown, so repeated taps cannot
        // resend the code.
        get_validate_code.setEnabled(false);
        get_validate_code.setTextColor(getResources().getColor(android.R.color.darker_gray));

        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns the remaining milliseconds into whole seconds, e.g. 59999
                // ms shows 59 and 1500 ms shows 1.
                String countdown = (millisUntilFinished / 1000) + "秒后重新获取";
                get_validate_code.setText(countdown);
            }

            @Override
            public void onFinish() {
                // Re-enables the button, restores the primary colour and the "regain" label, then
                // clears the field so the next startCountDown sees no timer.
                get_validate_code.setEnabled(true);
                get_validate_code.setTextColor(getResources().getColor(R.color.colorPrimary));
                get_validate_code.setText(R.string.regain);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }.start();
    }
}
