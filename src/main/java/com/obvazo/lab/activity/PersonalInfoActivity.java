/*
 * Settings hub that only routes taps. Each row starts another screen, and the three phone-related
 * rows pass the number kept in secure preferences. The version row runs a manual update check, and
 * logout asks first and then calls clearUserDataAndLogin. Nothing is fetched on opening except the
 * app's own version name, read from the package manager.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.UpdateManager;

/**
 * 设置页面：个人信息、更换手机号、修改登录密码、修改交易密码、检查更新和退出登录
 */
public class PersonalInfoActivity extends BaseActivity {

    private ImageView back;
    private LinearLayout personal_info, phone, click_to_change_password, set_transaction_password, app_version;
    private TextView tv_version, logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_personal_info);
        // Edge-to-edge is on, so the root view takes the system bar insets as padding to keep the
        // rows clear of the status and navigation bars.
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
        personal_info = findViewById(R.id.personal_info);
        phone = findViewById(R.id.phone);
        click_to_change_password = findViewById(R.id.click_to_change_password);
        set_transaction_password = findViewById(R.id.set_transaction_password);
        app_version = findViewById(R.id.app_version);
        tv_version = findViewById(R.id.tv_version);
        logout = findViewById(R.id.logout);

        // getVersionName returns "" when the lookup fails, so the label then reads just "v".
        tv_version.setText("v" + getVersionName());
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());

        personal_info.setOnClickListener(v -> {
            Intent intent = new Intent(this, PersonalInfoEditActivity.class);
            startActivity(intent);
        });

        // The phone is read at each tap, so a number stored after this screen opened is passed.
        // ChangePhoneActivity reads "phone_number"; the two password screens read "phone".
        phone.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangePhoneActivity.class);
            intent.putExtra("phone_number", getStoredPhone());
            startActivity(intent);
        });

        click_to_change_password.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra("phone", getStoredPhone());
            startActivity(intent);
        });

        set_transaction_password.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangeTransactionPwdActivity.class);
            intent.putExtra("phone", getStoredPhone());
            startActivity(intent);
        });

        // Manual check: the same endpoint as MainActivity, with isCheck true so "already latest"
        // and "skipped" are reported.
        app_version.setOnClickListener(v -> {
            // A new UpdateManager is built on each tap with this activity as context; the check
            // URL is the version path appended to RetrofitClient.BASE_URL.
            UpdateManager manager = new UpdateManager(this);
            manager.checkUpdate(RetrofitClient.BASE_URL + "/api/front/index/index/get/version", true);
        });

        // Logout clears the stored login and restarts MainActivity as the task root, the same
        // path BaseActivity takes when the token expires.
        logout.setOnClickListener(v -> {
            // Nothing is cleared until the positive button is pressed; the negative button has no
            // listener, so it only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("确定要退出登录吗？")
                    .setPositiveButton(R.string.confirm, (dialog, which) -> clearUserDataAndLogin())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
    }

    /**
     * The empty default means a missing number reaches the next screens as "" rather than null.
     */
    private String getStoredPhone() {
        return SecurePreferencesExample.getSecureData(this, "phone", "");
    }

    private String getVersionName() {
        try {
            // Flags 0 asks for the basic package info only, which is enough to read versionName.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is a checked exception, so it must be caught even though the
            // lookup is for the app's own package name.
            e.printStackTrace();
            return "";
        }
    }
}
