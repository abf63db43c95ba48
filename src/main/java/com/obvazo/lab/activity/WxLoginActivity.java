/*
 * Login chooser screen offering phone or account login, with back and home buttons. The
 * login-config view model supplies the top logo image once its data arrives. Choosing a login
 * method opens the matching screen without a transition animation and finishes this one, so
 * pressing back from there does not return here. Home starts MainActivity in a fresh task that
 * replaces the current one.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.config.LoginConfigResponse;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.viewmodel.config.LoginViewModel;

public class WxLoginActivity extends BaseActivity {
    private LinearLayout phone_login;
    private LinearLayout account_login;
    private ImageView back;
    private ImageView home;
    private ImageView top_logo;
    private LoginViewModel loginViewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // The theme is applied before setContentView, so the inflated layout is built with the
        // no-action-bar theme.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_wx_login);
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
        account_login = findViewById(R.id.account_login);
        back = findViewById(R.id.back);
        home = findViewById(R.id.home);
        top_logo = findViewById(R.id.top_logo);
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Each emission reloads the logo, so a later config update replaces the image already
        // shown.
        loginViewModel.getList().observe(this, new Observer<LoginConfigResponse>() {
            @Override
            public void onChanged(LoginConfigResponse loginConfigResponse) {
                LoadImg.loadImage(top_logo, loginConfigResponse.getMobileTopLogo());
            }
        });
    }

    private void initListener() {
        phone_login.setOnClickListener(v -> {
            Intent intent = new Intent(this, PhoneLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Finishing here removes the chooser from the back stack once the chosen login screen
            // is started.
            finish();
        });
        account_login.setOnClickListener(v -> {
            Intent intent = new Intent(this, AccountLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });
        back.setOnClickListener(v -> {
            finish();
        });
        home.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK combined with CLEAR_TASK discards every activity in the current task,
            // leaving MainActivity as its only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
