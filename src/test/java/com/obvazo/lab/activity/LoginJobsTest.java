/*
 * Exercises logging in by SMS code or by account and password, resetting a password, the
 * logged-out 我的 tab, and how screens react to a rejected token or to a non-JSON answer. Each test
 * builds real activities against the stub server, types into their fields with type(), clicks, and
 * waits for a started activity or a toast. Login success is judged by what
 * SecurePreferencesExample holds afterwards (token, phone, id), which assertStoredLogin checks.
 * Failure tests assert that no screen was started and that no token was stored.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.storeLogin;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.R;
import com.obvazo.lab.fragment.UnLoginFragment;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.util.SecurePreferencesExample;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** J8-J11 logging in and resetting the password, J28 the logged-out 我的 tab, J45 an expired login or an answer that is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Reassigned before every test; some tests stop it to simulate a dead server.
     */
    private StubServer server;
    /**
     * The application context whose secure preferences hold the stored login.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = freshServer();
    }

    @Test
    public void chooseALoginMethod() {
        WxLoginActivity choice = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        ImageView logo = choice.findViewById(R.id.top_logo);
        // Neither the placeholder nor the error picture (both resources): the config's logo.
        waitUntil("the login config's logo", () -> logo.getDrawable() != null
                && shadowOf(logo.getDrawable()).getCreatedFromResId() == -1);

        // Choosing phone login opens PhoneLoginActivity and finishes the chooser.
        choice.findViewById(R.id.phone_login).performClick();
        follow(choice, PhoneLoginActivity.class);
        assertTrue(choice.isFinishing());
        // A new chooser is needed because the first one is finishing.
        WxLoginActivity again = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        again.findViewById(R.id.account_login).performClick();
        follow(again, AccountLoginActivity.class);
    }

    @Test
    public void logInWithPhoneAndSmsCode() {
        PhoneLoginActivity login = phoneLoginWithCodeSent("13800000001");
        // The code is the one the stub server recorded as sent to this phone.
        type(login, R.id.validate_code, server.lastSmsCode("13800000001"));
        login.findViewById(R.id.login).performClick();
        // Peeks without removing the intent, so follow() can still take it afterwards.
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);

        // Phone 13800000001 belongs to user id 1 on the stub server.
        assertStoredLogin("13800000001", 1);
        // Logged in, the main screen keeps all five of the server's tabs.
        MainActivity main = follow(login, MainActivity.class);
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        waitUntil("the bottom tabs", () -> menu.size() > 0);
        assertEquals(5, menu.size());
    }

    @Test
    public void wrongSmsCodeIsRefusedWithTheServersMessage() {
        PhoneLoginActivity login = phoneLoginWithCodeSent("13800000002");
        String code = server.lastSmsCode("13800000002");
        // Changes only the first digit so the code is guaranteed to differ: "123456" becomes
        // "223456", and "987654" becomes "187654".
        type(login, R.id.validate_code, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1));
        login.findViewById(R.id.login).performClick();

        waitUntil("the refusal", () -> "验证码错误或已过期".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must leave no token behind.
        assertNull(SecurePreferencesExample.getSecureData(app, "token", null));
    }

    @Test
    public void logInWithAccountAndPassword() {
        // Account 100002 maps to phone 13800000002 and id 2, as asserted below.
        AccountLoginActivity login = accountLogin("100002", "abc12345");
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertStoredLogin("13800000002", 2);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means the login screens are dropped from the back stack once MainActivity
        // opens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        // Differs from the correct password only in its last character.
        AccountLoginActivity login = accountLogin("100002", "abc12346");

        waitUntil("the refusal", () -> "账号或密码错误".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SecurePreferencesExample.getSecureData(app, "token", null));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.click_to_change_password).performClick();
        ForgetPasswordActivity first = follow(login, ForgetPasswordActivity.class);
        type(first, R.id.account, "100003");
        first.findViewById(R.id.next_step).performClick();
        // The second step opens only after the server confirms the account exists.
        waitUntil("the account check", () -> shadowOf(first).peekNextStartedActivity() != null);

        ForgetPassword2Activity second = follow(first, ForgetPassword2Activity.class);
        type(second, R.id.phone, "13800000003");
        TextView getCode = second.findViewById(R.id.get_verify_code);
        getCode.performClick();
        // The button is disabled once the send succeeds, which serves as the signal that a code
        // now exists on the server.
        waitUntil("the code to be sent", () -> !getCode.isEnabled());
        type(second, R.id.verify_code, server.lastSmsCode("13800000003"));
        type(second, R.id.password1, "newpass88");
        type(second, R.id.password2, "newpass88");
        second.findViewById(R.id.confirm).performClick();
        // A successful reset finishes the second screen.
        waitUntil("the reset", second::isFinishing);
        assertEquals("修改完成", latestToast());

        // The original login screen is still alive behind the reset screens and is reused to log
        // in with the new password.
        type(login, R.id.account, "100003");
        type(login, R.id.password, "newpass88");
        login.findViewById(R.id.login).performClick();
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Account 100003 maps to phone 13800000003 and id 3.
        assertStoredLogin("13800000003", 3);
    }

    @Test
    public void unknownAccountCannotBeReset() {
        ForgetPasswordActivity first = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(first, R.id.account, "199999");
        first.findViewById(R.id.next_step).performClick();

        waitUntil("the refusal", () -> "账号不存在".equals(latestToast()));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void loggedOutMineTabLeadsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        Menu menu = nav.getMenu();
        waitUntil("the bottom tabs", () -> menu.size() > 0);
        // Menu position 1 is the 我的 tab; the menu comes from the server, so it is empty until
        // loaded.
        assertEquals("我的", menu.getItem(1).getTitle().toString());
        // Looked up inside the bar: a menu item's id may also be a generated view id elsewhere.
        nav.findViewById(menu.getItem(1).getItemId()).performClick();
        // The fragment is added under its tab title as tag, and it appears only after the
        // transaction runs.
        waitUntil("the 我的 tab", () -> main.getSupportFragmentManager().findFragmentByTag("我的") != null);

        UnLoginFragment mine = (UnLoginFragment) main.getSupportFragmentManager().findFragmentByTag("我的");
        mine.getView().findViewById(R.id.click_to_login).performClick();
        follow(main, WxLoginActivity.class);
    }

    @Test
    public void expiredLoginIsClearedAndTheAppRestarts() {
        // The stored token is one the server rejects, so the screen's first authenticated request
        // fails.
        storeLogin("token-the-server-never-issued", "13800000001", 1);
        AddressManagementActivity screen = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
        // The forced logout is detected by a started activity rather than by a toast.
        waitUntil("the forced logout", () -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        assertNull(SecurePreferencesExample.getSecureData(app, "token", null));
        // The message is read from the toast's custom view (R.id.toast_text), searching every
        // shown toast rather than only the latest.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t ->
                "登录已过期，请重新登录".equals(((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString())));
    }

    @Test
    public void anAnswerThatIsNotJsonIsANetworkErrorAndKeepsTheLogin() throws IOException {
        logIn("100001");
        // The stub server is stopped first so its port is free for the proxy.
        server.stop();
        // What a proxy in front of the server answers when the server is down.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("com.obvazo.lab.server")).getPort()), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            // A 502 status with an HTML body, which the app cannot parse as JSON.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            // Closing the exchange ends the response so the client does not wait for more.
            exchange.close();
        });
        proxy.start();
        try {
            AddressManagementActivity screen = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
            waitUntil("the network error", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                    .anyMatch(t -> "网络异常，请检查网络后重试".equals(((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString())));
            // A network error must not log the user out: the screen stays open and the token is
            // kept.
            assertFalse(screen.isFinishing());
            assertNotNull(SecurePreferencesExample.getSecureData(app, "token", null));
        } finally {
            // Stops immediately and frees the port even if an assertion fails.
            proxy.stop(0);
        }
    }

    private PhoneLoginActivity phoneLoginWithCodeSent(String phone) {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(login, R.id.phone_number, phone);
        TextView getCode = login.findViewById(R.id.get_validate_code);
        getCode.performClick();
        // Login is attempted only after the code has been sent, so lastSmsCode has a value to
        // return.
        waitUntil("the code to be sent", () -> !getCode.isEnabled());
        return login;
    }

    private AccountLoginActivity accountLogin(String account, String password) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.account, account);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // Returns right after the click; callers wait for the outcome themselves.
        return login;
    }

    private void assertStoredLogin(String phone, int id) {
        assertNotNull(SecurePreferencesExample.getSecureData(app, "token", null));
        assertEquals(phone, SecurePreferencesExample.getSecureData(app, "phone", null));
        // The id is stored as an int; 0 is the default when nothing is stored.
        assertEquals(id, SecurePreferencesExample.getSecureData(app, "id", 0));
    }

    /**
     * Sets the text directly, with no key events, so any text watchers still fire but no keyboard
     * input is involved.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
