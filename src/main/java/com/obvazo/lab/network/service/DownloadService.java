/*
 * Started service that downloads an update file from the download_url extra and hands it to the
 * package installer. onStartCommand passes the URL to startDownload, which posts a foreground
 * notification and starts a thread; downloadApk streams the body into a timestamped file under the
 * public Downloads/AppUpdates folder, refreshes the same notification with percent progress, then
 * opens the installer through a FileProvider URI. Success and failure both end with stopForeground
 * and stopSelf, and user messages are posted to the main thread.
 */
package com.obvazo.lab.network.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.obvazo.lab.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    /**
     * Toasts must be shown from the main thread, so the download thread posts them through this
     * handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String CHANNEL_ID = "download_channel";
    /**
     * Shared by startForeground and the progress updates, so each update replaces the foreground
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted by the system may receive a null intent, which starts no download.
        if (intent != null) {
            // A missing extra gives null; new URL then throws MalformedURLException in the worker
            // thread, which shows the failure toast and stops the service.
            String downloadUrl = intent.getStringExtra("download_url");
            startDownload(downloadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "下载服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void startDownload(String url) {
        // 创建前台服务
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("正在下载更新")
                .setContentText("准备下载...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build();

        startForeground(NOTIFICATION_ID, notification);

        // Network I/O on the main thread throws NetworkOnMainThreadException, so the transfer runs
        // on its own thread.
        new Thread(() -> {
            try {
                downloadApk(url);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("下载失败：" + e.getMessage());
                stopForeground(true);
                stopSelf();
            }
        }).start();
    }

    private void downloadApk(String downloadUrl) throws IOException {
        URL url = new URL(downloadUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();

        // -1 when the length is unknown, in which case progress updates are skipped.
        int fileLength = connection.getContentLength();

        // 创建下载目录
        File apkStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppUpdates");
        if (!apkStorage.exists()) {
            apkStorage.mkdirs();
        }

        // 创建APK文件
        String fileName = "app_update_" + System.currentTimeMillis() + ".apk";
        File apkFile = new File(apkStorage, fileName);

        try (InputStream input = connection.getInputStream();
             FileOutputStream output = new FileOutputStream(apkFile)) {

            byte[] buffer = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(buffer)) != -1) {
                total += count;
                output.write(buffer, 0, count);

                // 更新下载进度
                if (fileLength > 0) {
                    // total is a long, so total * 100 cannot overflow; for example 1,048,576 of
                    // 4,194,304 bytes gives 25.
                    int progress = (int) (total * 100 / fileLength);
                    updateNotificationProgress(progress);
                }
            }
        } finally {
            connection.disconnect();
        }

        // 下载完成，安装APK
        showToast("下载完成，正在安装...");
        installApk(apkFile);

        // 停止前台服务
        stopForeground(true);
        stopSelf();
    }

    private void updateNotificationProgress(int progress) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("正在下载更新")
                .setContentText("下载进度: " + progress + "%")
                .setProgress(100, progress, false)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a provider declared for this package; a content URI plus the
        // read grant lets the installer open a file it does not own.
        Uri uri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider",
                apkFile);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needed because the activity is started from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showToast(String message) {
        mainHandler.post(() -> {
            ToastUtils.showToast(this, message);
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
