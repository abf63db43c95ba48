/*
 * Common base for screens that react to login-expiry and network-error events posted on the
 * default EventBus. It also provides a single blocking progress dialog, system bar helpers and
 * guarded activity launches. onStart registers with the bus and onStop unregisters, both only when
 * useEventBus returns true, and onStop also closes both dialogs. Events are handled on the main
 * thread, and a login failure wipes stored user data and restarts the task at MainActivity.
 * Subclasses hook in through cleanup, called from onDestroy, and onNetworkRetry, called from the
 * network error dialog's retry button.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obvazo.lab.R;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.util.TokenExpiredEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基础Activity
 *
 * 提供统一的生命周期、Token过期处理、进度弹窗和UI控制
 */
public abstract class BaseActivity extends AppCompatActivity {

    // Token过期弹窗引用，用于去重控制
    private AlertDialog tokenExpiredDialog;
    /**
     * Holds at most one progress dialog. showProgressDialog replaces it and dismissProgressDialog
     * clears it.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because registration happens here and unregistration in onStop, events posted while the
        // screen is stopped are not delivered to it.
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // useEventBus is read again here, so a subclass must return the same value as in onStart,
        // or registration and unregistration fall out of step.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Both dialogs are closed when the screen stops, so none stays open on a screen the user
        // has left.
        dismissProgressDialog();
        dismissTokenExpiredDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup runs after the framework's own teardown; here it does nothing unless a subclass
        // overrides it.
        cleanup();
    }

    /**
     * 处理Token过期事件
     * 这是一个全局事件总线订阅方法，所有继承BaseActivity的Activity都会自动接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenExpiredEvent(TokenExpiredEvent event) {
        // 已因前一个事件清除登录并关闭本页时，不再重复处理
        if (isFinishing() || tokenExpiredDialog != null && tokenExpiredDialog.isShowing()) {
            return;
        }
        // The subscriber runs on the main thread, so events reach this method one at a time and
        // the guard above sees the result of the previous one.
        showTokenExpiredDialog(event.getMessage());
    }

    /**
     * 根据事件消息提示登录失效或网络错误
     */
    private void showTokenExpiredDialog(String message) {
        // Objects.equals accepts a null message. A null message or any other text matches neither
        // branch and is ignored.
        if (Objects.equals(message, "LOGIN_FAILED")){
            dismissTokenExpiredDialog();
            ToastUtils.showToast(this, getString(R.string.token_expired_message));
            // 清除用户数据并跳转到登录页面
            clearUserDataAndLogin();
        }else if (Objects.equals(message, "NET_ERROR")){
            ToastUtils.showToast(this,getString(R.string.network_error_message));
        }
    }

    /**
     * 清除用户数据并跳转到登录页面
     */
    protected void clearUserDataAndLogin() {
        // 清除用户数据
        clearUserData();

        // 跳转到登录页面
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back navigation
        // cannot return to screens of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The fade replaces the default transition and must follow startActivity to apply to it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // This screen closes as well, and once it is finishing, the isFinishing guard drops any
        // further expiry events.
        finish();
    }

    /**
     * 清除用户数据
     */
    protected void clearUserData() {
        // 清除所有相关数据
        SecurePreferencesExample.clearAllData(this);
    }

    /**
     * 显示默认的进度提示
     */
    protected void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    /**
     * 显示进度提示
     * @param message 提示消息
     */
    protected void showProgressDialog(String message) {
        // Dismissing first keeps at most one progress dialog open and tracked. For example, two
        // calls in a row leave only the second message on screen.
        dismissProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BaseDialogStyle);
        // Not cancelable, so neither the back key nor an outside tap closes it; only
        // dismissProgressDialog does.
        builder.setMessage(message)
                .setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * 更新进度消息
     */
    protected void updateProgressMessage(String message) {
        // Does nothing when no progress dialog is showing, so it never creates one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * 关闭进度提示
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when the dialog was already hidden, so a later update or
        // dismiss sees no dialog.
        progressDialog = null;
    }

    /**
     * 关闭Token过期弹窗
     */
    private void dismissTokenExpiredDialog() {
        if (tokenExpiredDialog != null && tokenExpiredDialog.isShowing()) {
            tokenExpiredDialog.dismiss();
        }
        tokenExpiredDialog = null;
    }

    /**
     * 显示网络错误提示
     */
    protected void showNetworkErrorDialog() {
        // Built anew on every call and not kept in a field, so onStop does not close it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error_message)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    // Retry delegates to onNetworkRetry, which does nothing unless overridden.
                    // Cancel only closes the dialog.
                    onNetworkRetry();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ==================== UI 控制方法 ====================

    /**
     * 设置状态栏颜色
     * @param color 颜色值
     */
    protected void setStatusBarColor(int color) {
        Window window = getWindow();
        window.setStatusBarColor(color);
    }

    /**
     * 设置浅色状态栏：布局延伸到状态栏下方
     */
    protected void setLightStatusBar() {
        // Each setSystemUiVisibility call replaces the whole flag set, so these helpers overwrite
        // each other rather than combine. LIGHT_STATUS_BAR asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 设置深色状态栏：布局延伸到状态栏下方
     */
    protected void setDarkStatusBar() {
        // Same layout flags without LIGHT_STATUS_BAR, which returns the status bar icons to their
        // light form.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 隐藏状态栏（全屏模式）
     */
    protected void setFullScreen() {
        // Replaces all flags with both bars hidden. Without an immersive flag, the system shows
        // the bars again on the next touch.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * 显示状态栏
     */
    protected void exitFullScreen() {
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag set by the helpers above,
        // including the layout flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * 安全启动Activity
     */
    protected void startActivitySafely(Intent intent) {
        // Any exception from the launch, such as no activity matching the intent, becomes a toast
        // instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(this,"无法启动页面");
            e.printStackTrace();
        }
    }

    /**
     * 安全启动Activity并等待结果
     */
    protected void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            // Same guard for launches that expect a result under requestCode.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showToast(this,"无法启动页面");
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, 
                                           String[] permissions, 
                                           int[] grantResults) {
        // Only forwards to the superclass so the framework's own handling still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activity清理方法，在onDestroy中调用
     * 子类可覆盖此方法进行自定义清理
     */
    protected void cleanup() {
        // 子类实现具体的清理逻辑
    }

    /**
     * 网络重试回调方法
     * 子类可覆盖此方法实现自定义重试逻辑
     */
    protected void onNetworkRetry() {
        // 子类实现具体的重试逻辑
    }

    /**
     * 检查是否使用EventBus
     * 子类可覆盖此方法来禁用EventBus
     */
    protected boolean useEventBus() {
        // A subclass returning false skips both registration and unregistration.
        return true;
    }
}
