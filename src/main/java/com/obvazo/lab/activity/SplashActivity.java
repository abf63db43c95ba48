/*
 * Gates entry to the app on a stored privacy-consent flag. RetrofitClient is initialised first so
 * that the consent dialog's links can reach the server. If the flag is already true, the screen
 * goes straight to MainActivity. Otherwise it shows PrivacyPolicyDialog: agreeing stores the flag
 * and continues, while disagreeing shows a toast and closes the task.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.repository.config.ConfigRepository;
import com.obvazo.lab.util.PrivacyPolicyDialog;
import com.obvazo.lab.util.ToastUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * The reader and the writer both use this file name and key, so they must stay identical for
     * the stored consent to be found.
     */
    private static final String PREF_NAME = "app_prefs";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";
    ConfigRepository configRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splash);
        RetrofitClient.initialize(getApplicationContext()); // 隐私弹窗的《用户协议》链接在进入主页前就要请求服务器
        configRepository = new ConfigRepository();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // The decision is made on every launch, so once consent is stored the dialog never appears
        // again.
        if (isPrivacyPolicyAccepted()) {
            goToMainActivity();
        } else {
            showPrivacyPolicyDialog();
        }
    }


    // 检查是否已同意隐私协议
    private boolean isPrivacyPolicyAccepted() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Defaults to false, so the first launch, or one after app data is cleared, always shows
        // the dialog.
        return prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    // 保存用户选择
    private void savePrivacyPolicyAccepted(boolean accepted) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // apply() writes to disk in the background, but the new value can be read back immediately
        // in this process.
        prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }

    private void showPrivacyPolicyDialog() {
        String content = "感谢您选择LASUR LIFE App！\n" +
                "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《用户协议》与《隐私协议》内的所有条款，尤其是：\n" +
                "1. 我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款；\n" +
                "2. 约定我们的限制责任、免责条款；\n" +
                "3. 其他以颜色或加粗进行标识的重要条款。\n" +
                "如您对以上协议有任何疑问，可通过人工客服或发邮件至support@mail.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n" +
                "如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！";

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, content, new PrivacyPolicyDialog.OnDialogButtonClickListener() {
            @Override
            public void onAgree() {
                // The flag is saved before navigating, so it is stored even though this activity
                // finishes right away.
                savePrivacyPolicyAccepted(true); // 同意后保存状态
                goToMainActivity();
            }

            @Override
            public void onDisagree() {
                ToastUtils.showToast(SplashActivity.this, "需要同意隐私协议才能使用应用");
                // Closes this activity and every activity below it in the same task, rather than
                // only the splash screen.
                finishAffinity(); // 退出应用
            }
        });
        dialog.show();
    }

    private void goToMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing the splash removes it from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
