package com.obvazo.lab;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.activity.MainActivity;
import com.obvazo.lab.entity.request.AccountLoginRequest;
import com.obvazo.lab.entity.response.user.AccountLoginResponse;
import com.obvazo.lab.fragment.PasswordDialogFragment;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.stubkeystore.AndroidKeyStoreStub;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.viewmodel.user.AccountLoginViewModel;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * What the job tests share: the stub server in-process on a free port of 127.0.0.1 with the app's
 * server setting pointed at it, the keystore stand-in, and waiting on the main looper for the network.
 */
public final class AppTestSupport {

    private static StubServer server;
    private static int port;

    private AppTestSupport() {
    }

    /**
     * A stub server with its seeded state, on the one port the app's setting names for this JVM; the
     * app's process-wide client and once-per-process update check start over as in a new process.
     */
    public static StubServer freshServer() {
        if (server == null) {
            server = StubServer.start(0);
            port = URI.create(server.getBaseUrl()).getPort();
            System.setProperty("com.obvazo.lab.server", server.getBaseUrl());
        } else {
            server.stop();
            server = StubServer.start(port);
        }
        AndroidKeyStoreStub.install();
        onDevicePlatform();
        setStatic(RetrofitClient.class, "retrofit", null);
        setStatic(MainActivity.class, "hasShownUpdateDialog", true);
        setStatic(EventBus.class, "defaultInstance", null); // screens of earlier tests stay subscribed
        RetrofitClient.initialize(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Stores a login as the login screens do (token, phone, id) after the stub server issued it. */
    public static void storeLogin(String token, String phone, int id) {
        SecurePreferencesExample.saveSecureData(RuntimeEnvironment.getApplication(), "token", token);
        SecurePreferencesExample.saveSecureData(RuntimeEnvironment.getApplication(), "phone", phone);
        SecurePreferencesExample.saveSecureDataInt(RuntimeEnvironment.getApplication(), "id", id);
    }

    /** Runs the main looper until the condition holds (network answers arrive through it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** The first visible view under root showing exactly this text. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Retrofit picks its platform once, from the VM's name: on a device (Dalvik) it answers on the main
     * thread, as the app's repositories expect. The host's JVM takes that branch here too.
     */
    private static void onDevicePlatform() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the account in (password abc12345) through the app's account login and stores it. */
    public static AccountLoginResponse logIn(String account) {
        AccountLoginResponse[] got = new AccountLoginResponse[1];
        new AccountLoginViewModel().getList(new AccountLoginRequest(account, "abc12345"))
                .observeForever(response -> got[0] = response);
        waitUntil("the login of " + account, () -> got[0] != null);
        storeLogin(got[0].getToken(), got[0].getPhone(), got[0].getId());
        return got[0];
    }

    /** The text of the latest toast (the app's toasts carry their own view, see ToastUtils). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Taps the bottom tab with this title once the server's tabs are up, unless its page is the one
     * shown (a second tap reloads it), and returns that page (the title is its fragment's tag).
     */
    public static View tabPage(MainActivity main, String title) {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        Menu menu = nav.getMenu();
        waitUntil("the bottom tabs", () -> menu.size() > 0);
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(title);
        if (shown == null || !shown.isVisible()) {
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(menu.getItem(i).getTitle().toString())) {
                    // Looked up inside the bar: a menu item's id may also be a view id elsewhere.
                    nav.findViewById(menu.getItem(i).getItemId()).performClick();
                }
            }
        }
        waitUntil("the " + title + " tab", () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(title);
            return page != null && page.isVisible() && page.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(title).requireView();
    }

    /** Clicks the list row holding this label (the row, not its label, takes the tap). */
    public static void clickRow(View label) {
        View row = label;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Types the password on the six-digit pad the screen shows. */
    public static void typeOnPad(FragmentActivity screen, String password) {
        shadowOf(Looper.getMainLooper()).idle();
        PasswordDialogFragment pad = (PasswordDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PaymentDialog");
        int[] keys = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
                R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (char digit : password.toCharArray()) {
            pad.requireView().findViewById(keys[digit - '0']).performClick();
        }
    }

    /** True when the app's HTTP client has no call in flight. */
    public static boolean networkIdle() {
        try {
            Field field = RetrofitClient.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            return ((OkHttpClient) ((Retrofit) field.get(null)).callFactory()).dispatcher().runningCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
