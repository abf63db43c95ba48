/*
 * Tests the app-update path. MainActivity's launch check finds version 1.0.1 and shows an
 * UpdateDialog. Tapping update starts DownloadService with the package URL; the service fetches
 * the file into the shared Download folder, starts an install activity with a FileProvider content
 * URI, shows a toast and stops itself. A skipped version is only reported by the manual check on
 * PersonalInfoActivity, and an empty HTTP answer to that check ends in a failure toast. The launch
 * check is guarded by a static flag on MainActivity, which setUp clears before every test.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.network.service.DownloadService;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.util.UpdateDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Kept to build the expected URLs and, in the failure test, to stop it and take its port.
     */
    private StubServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = freshServer();
        // A new process: the launch check has not run yet.
        Field shown = MainActivity.class.getDeclaredField("hasShownUpdateDialog");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    /** The launch check finds 1.0.1 (the manifest says 1.0.0) and shows the dialog. */
    private Dialog launchUpdateDialog() {
        // The update check answers asynchronously, so the dialog is waited for by its type rather
        // than read right after setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("最新版本: v1.0.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        return dialog;
    }

    @Test
    public void checkForAppUpdateAndDownloadIt() throws Exception {
        launchUpdateDialog().findViewById(R.id.btn_update).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes the intent from the queue, so this test reads it once and
        // reuses it to start the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The URL is the stub server's base URL plus files/app-release.apk, so it follows whatever
        // port the server got.
        assertEquals(server.getBaseUrl() + "files/app-release.apk", start.getStringExtra("download_url"));

        // The service downloads the package from the server and hands it to the installer. On a
        // device the public Download folder lies under the external storage the FileProvider
        // shares; the host keeps the two apart unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // buildService passes the captured intent, and startCommand(0, 1) calls onStartCommand
        // with flags 0 and start id 1, which begins the download.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // peekNextStartedActivity leaves the install intent queued, so getNextStartedActivity
        // below still finds it.
        waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Then the service tells the user and stops itself (its download thread ends here).
        waitUntil("the service to stop", () -> shadowOf(service).isStoppedBySelf()
                && "下载完成，正在安装...".equals(latestToast()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The shared file (read directly: the host cannot close a provider's file descriptor).
        assertEquals("content://com.obvazo.lab.fileprovider/downloads/AppUpdates/", install.getDataString()
                .substring(0, install.getDataString().lastIndexOf('/') + 1));
        // The content URI cannot be opened here, so the file is located under external storage,
        // which the public Download folder was mapped onto above.
        byte[] apk = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Download/AppUpdates/" + install.getData().getLastPathSegment()).toPath());
        // The whole 4096-byte package must arrive, not just its first bytes.
        assertEquals(4096, apk.length);
        assertTrue(new String(apk, StandardCharsets.UTF_8).startsWith("stand-in update package 1.0.1"));
    }

    @Test
    public void skippedVersionIsOnlyReportedByTheManualCheck() {
        Dialog offered = launchUpdateDialog();
        // Skipping records 1.0.1 as skipped and closes the dialog.
        offered.findViewById(R.id.btn_skip).performClick();
        assertFalse(offered.isShowing());

        // The settings screen's manual check reports the skipped version instead of offering it.
        PersonalInfoActivity settings = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The version row on the settings screen runs the manual update check.
        settings.findViewById(R.id.app_version).performClick();
        waitUntil("the manual check", () -> "已跳过版本 1.0.1".equals(latestToast()));
        // The same dialog object is still the latest one, so the manual check opened no new
        // dialog.
        assertSame(offered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyAnswerToTheCheckIsReportedAsAFailure() throws Exception {
        PersonalInfoActivity settings = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The settings screen's own requests must finish first; otherwise stopping the server
        // would fail them and not just the check.
        waitUntil("the settings' loads", AppTestSupport::networkIdle);
        server.stop();
        // Bound to the loopback address and the stopped server's port, so the app's unchanged base
        // URL now reaches this server.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(server.getBaseUrl()).getPort()), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 200 status with no body at all.
            exchange.sendResponseHeaders(200, -1); // an empty answer
            exchange.close();
        });
        failing.start();
        try {
            settings.findViewById(R.id.app_version).performClick();
            waitUntil("the failed check", () -> "检查更新失败".equals(latestToast()));
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            failing.stop(0);
        }
    }
}
