/*
 * Checks a server endpoint for a different app version and drives the update prompt. checkUpdate
 * fetches JSON with OkHttp on a background thread and parses it with Gson. It then posts
 * handleUpdateInfo to the main thread through mainHandler; that method compares the server version
 * with the installed versionName, consults UpdateSkipManager and shows UpdateDialog. The dialog's
 * listener either starts DownloadService with the package address or records the skipped version.
 * Toasts are always posted to the main looper, because the network callbacks do not run on it.
 */
package com.obvazo.lab.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.config.UpdateResponse;
import com.obvazo.lab.model.config.UpdateInfo;
import com.obvazo.lab.network.service.DownloadService;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {
    
    private Context context;
    private UpdateSkipManager skipManager;
    /**
     * Bound to the main looper so code running in network callbacks can reach the UI through post.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.context = context;
        this.skipManager = new UpdateSkipManager(context);
    }

    /**
     * 检查更新
     * @param updateUrl 更新接口地址
     * @param isCheck 是否为手动检查，手动检查时显示结果提示
     */
    public void checkUpdate(String updateUrl, Boolean isCheck) {
        // A new client per check; the request runs asynchronously and this method returns at once.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(updateUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Shown even for automatic checks, unlike the up-to-date and skipped messages.
                showToast("检查更新失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once, and it is consumed here before parsing.
                    String responseBody = response.body().string();
                    UpdateResponse updateResponse = new Gson().fromJson(responseBody, UpdateResponse.class);
                    // A payload that Gson maps to null, or one with no data field, ends with a
                    // generic failure toast.
                    if (updateResponse == null || updateResponse.getData() == null) {
                        showToast("检查更新失败");
                        return;
                    }
                    
                    // handleUpdateInfo may create a dialog, so it must run on the main thread
                    // rather than on the OkHttp callback thread.
                    mainHandler.post(() -> {
                        handleUpdateInfo(updateResponse.getData(), isCheck);
                    });
                } else {
                    response.close();
                    showToast("检查更新失败：" + response.code());
                }
            }
        });
    }

    private void handleUpdateInfo(UpdateInfo updateInfo, Boolean isCheck) {
        String currentVersion = getCurrentVersion();
        
        // 检查是否需要更新
        if (!Objects.equals(updateInfo.getAppVersion(), currentVersion)) {
            // 检查是否跳过该版本
            if (skipManager != null) {
                String skipVersion = skipManager.getSkipVersion();
                // A version skipped earlier suppresses the dialog; a later server version no
                // longer matches the stored one and prompts again.
                if (updateInfo.getAppVersion().equals(skipVersion)) {
                    if (isCheck) {
                        showToast("已跳过版本 " + updateInfo.getAppVersion());
                    }
                    return;
                }
            }
            
            // 显示更新对话框
            showUpdateDialog(updateInfo);
        } else {
            if (isCheck) {
                showToast("当前已是最新版本");
            }
        }
    }

    private String getCurrentVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Used when the package lookup fails, and then compared like any installed version.
            return "1.0.0";
        }
    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        // The listener captures updateInfo, so the download uses the same address as the version
        // shown in the dialog.
        UpdateDialog dialog = new UpdateDialog(context, updateInfo, new UpdateDialog.OnUpdateListener() {
            @Override
            public void onUpdate() {
                // 开始下载更新
                startDownload(updateInfo.getAndroidAddress());
            }

            @Override
            public void onSkip(String version) {
                // 记录跳过的版本
                skipManager.setSkipVersion(version);
            }

            @Override
            public void onCancel() {
                // 用户点击取消，不做任何操作
            }
        });
        dialog.show();
    }

    private void startDownload(String downloadUrl) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_url", downloadUrl);
        context.startService(intent);
    }

    private void showToast(String message) {
        // Posting lets this be called from OkHttp callbacks as well as from the main thread.
        mainHandler.post(() -> {
            ToastUtils.showToast(context, message);
        });
    }
}
