/*
 * Runs the account-and-password login screen: it fetches the login config for the top logo and
 * default avatar, checks that both fields are filled, then sends the pair through
 * AccountLoginViewModel. A successful answer is written to SecurePreferencesExample, and
 * MainActivity then starts as the root of a new task. The other controls open the phone or
 * WxLoginActivity screens, the password reset screen, the home screen or an agreement page in
 * WebActivity. The user agreement address is fetched from ConfigRepository on each tap, while the
 * privacy page address is fixed.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.AccountLoginRequest;
import com.obvazo.lab.entity.response.config.LoginConfigResponse;
import com.obvazo.lab.repository.config.ConfigRepository;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.config.LoginViewModel;
import com.obvazo.lab.viewmodel.user.AccountLoginViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account plus password login screen. A successful login stores the token, phone and id as the
 * phone login does, then opens MainActivity as a fresh task.
 */
public class AccountLoginActivity extends BaseActivity {
    private LinearLayout phone_login, wx_login, login;
    private ImageView back, home, top_logo;
    private EditText account, password;
    private TextView user_agreements, private_agreements, click_to_change_password;

    /**
     * Used here only to fetch the user agreement address.
     */
    private ConfigRepository configRepository;
    private LoginViewModel loginViewModel;
    private AccountLoginViewModel accountLoginViewModel;
    /**
     * The login config once it has arrived; its default avatar is stored with the login.
     */
    private LoginConfigResponse loginConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge lets content draw under the system bars, so the insets listener below pads
        // the root view by their size to keep controls visible.
        EdgeToEdge.enable(this);
        // Set before setContentView so the inflated layout picks up this theme.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_account_login);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        phone_login = findViewById(R.id.phone_login);
        wx_login = findViewById(R.id.wx_login);
        login = findViewById(R.id.login);
        back = findViewById(R.id.back);
        home = findViewById(R.id.home);
        top_logo = findViewById(R.id.top_logo);
        account = findViewById(R.id.account);
        password = findViewById(R.id.password);
        user_agreements = findViewById(R.id.user_agreements);
        private_agreements = findViewById(R.id.private_agreements);
        click_to_change_password = findViewById(R.id.click_to_change_password);

        configRepository = new ConfigRepository();
        // ViewModelProvider(this) scopes both view models to this activity, so they outlive
        // configuration changes.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        accountLoginViewModel = new ViewModelProvider(this).get(AccountLoginViewModel.class);

        // Until this observer runs, loginConfig stays null, and a login that finishes earlier
        // stores no default avatar.
        loginViewModel.getList().observe(this, loginConfigResponse -> {
            loginConfig = loginConfigResponse;
            LoadImg.loadImage(top_logo, loginConfigResponse.getMobileTopLogo());
        });
    }

    private void initListener() {
        // Switching login method replaces this screen with no transition, as the other login
        // screens do.
        phone_login.setOnClickListener(v -> {
            Intent intent = new Intent(this, PhoneLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });

        wx_login.setOnClickListener(v -> {
            Intent intent = new Intent(this, WxLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });

        // Back only closes this screen and returns to whatever started it.
        back.setOnClickListener(v -> finish());

        home.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task before MainActivity starts, so
            // back cannot return to this login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        click_to_change_password.setOnClickListener(v -> {
            // This screen stays on the stack, so returning from the reset screen lands back here.
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
        });

        private_agreements.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("payload", "https://www.shop.example/privacy/index.html");
            intent.putExtra("name", "隐私协议");
            startActivity(intent);
        });

        user_agreements.setOnClickListener(v -> {
            // Each tap asks the repository again and observes the returned LiveData for as long as
            // this activity is alive.
            configRepository.agreementUserInfo().observe(this, response -> {
                // A null response is treated as a failed request.
                if (response == null) {
                    ToastUtils.showToast(getApplicationContext(), "网络错误");
                    return;
                }
                // Only code 200 counts as success. Any other code shows the server's own message.
                if (response.getCode() == 200) {
                    // The data is JSON text whose "agreement" field is the page to open.
                    try {
                        // A JSONException is thrown if the data is not a JSON object or lacks
                        // "agreement", and it ends in the load-failure toast.
                        JSONObject data = new JSONObject(response.getData().toString());
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("payload", data.getString("agreement"));
                        intent.putExtra("name", "用户协议");
                        startActivity(intent);
                    } catch (JSONException e) {
                        ToastUtils.showToast(getApplicationContext(), "加载信息失败");
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.getMessage());
                }
            });
        });

        login.setOnClickListener(v -> {
            // The value is not trimmed, so an account made only of spaces passes the empty check.
            String account_str = account.getText().toString();
            if (account_str.isEmpty()) {
                ToastUtils.showToast(this, "账号不能为空");
                return;
            }
            String password_str = password.getText().toString();
            if (password_str.isEmpty()) {
                ToastUtils.showToast(this, "密码不能为空");
                return;
            }

            // The request is built only after both fields pass their checks.
            AccountLoginRequest request = new AccountLoginRequest(account_str, password_str);
            // The observer uses the response without a null check, so it relies on the view model
            // posting only successful logins here.
            accountLoginViewModel.getList(request).observe(this, accountLoginResponse -> {
                // Written before the activity switch, so they are stored by the time
                // MainActivity starts.
                SecurePreferencesExample.saveSecureData(getApplicationContext(), "token", accountLoginResponse.getToken());
                SecurePreferencesExample.saveSecureData(getApplicationContext(), "phone", accountLoginResponse.getPhone());
                // The id is stored as an int, unlike the token and phone.
                SecurePreferencesExample.saveSecureDataInt(getApplicationContext(), "id", accountLoginResponse.getId());
                if (loginConfig != null) {
                    SecurePreferencesExample.saveSecureData(getApplicationContext(), "h5DefaultAvatar",
                            loginConfig.getH5DefaultAvatar());
                }
                // The application context is used, and FLAG_ACTIVITY_NEW_TASK permits starting an
                // activity from a non-activity context.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
            // The view model replaces its error LiveData on each load, so it is fetched after
            // getList.
            accountLoginViewModel.getErrorMessage().observe(this, s -> ToastUtils.showToast(getApplicationContext(), s));
        });
    }
}
