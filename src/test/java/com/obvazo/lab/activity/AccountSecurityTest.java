/*
 * Drives the account-security screens against the stub server: rebinding the phone with SMS codes,
 * changing the login password, setting the transaction password, and the network-error toast when
 * the server is gone. Each test starts from a freshly seeded server, logs a seeded account in
 * through the app's own login so the screens find a stored token, then types into views, clicks,
 * and runs the main looper until a toast or server state shows the outcome. Codes are read back
 * from the server after each request reaches it, so a test never has to know a code in advance.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.util.SecurePreferencesExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * Reassigned before every test; freshServer keeps one port, so the app's server setting stays
     * valid across tests.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Restarts the server with its seeded state and resets the app's process-wide client, so a
        // phone or password changed by one test starts from the seed in the next.
        server = freshServer();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button and returns the code the SMS stand-in then sent to the phone. */
    private String requestCode(Activity activity, int button, String phone) {
        activity.findViewById(button).performClick();
        // Polls because the code is recorded only once the request has crossed the network; until
        // then lastSmsCode answers null.
        waitUntil("a code for " + phone, () -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    private static ChangePhoneActivity openChangePhone() {
        // The screen gets the current phone of seeded account 100001 through the phone_number
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class)
                .putExtra("phone_number", "13800000001");
        return Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
    }

    @Test
    public void changeTheBoundPhone() {
        // Stores the token, phone and id that the screen's requests and the later phone check rely
        // on.
        logIn("100001");
        ChangePhoneActivity change = openChangePhone();
        type(change, R.id.code, requestCode(change, R.id.get_code, "13800000001"));
        // The label is asserted right after the click with no wait, so the switch to the second
        // step happens on the click itself.
        change.findViewById(R.id.next_step).performClick();
        assertEquals("保存", ((TextView) change.findViewById(R.id.next_step)).getText().toString());

        type(change, R.id.new_phone_number, "13900000009");
        // Asking for the new phone's code is where the current phone's code gets checked (see the
        // next test), so receiving this code also confirms the first step.
        type(change, R.id.code, requestCode(change, R.id.get_code, "13900000009"));
        change.findViewById(R.id.next_step).performClick();
        waitUntil("the new binding", () -> "换绑成功".equals(latestToast()));
        assertTrue(change.isFinishing());
        assertEquals("13900000009", SecurePreferencesExample.getSecureData(change, "phone", null));
        // Logging in again returns the server's record, so the new phone must be stored both on
        // the device and on the server.
        assertEquals("13900000009", logIn("100001").getPhone());
    }

    @Test
    public void wrongCodeForTheCurrentPhoneIsRefusedWhenTheNewPhoneAsksForItsCode() {
        logIn("100001");
        ChangePhoneActivity change = openChangePhone();
        String code = requestCode(change, R.id.get_code, "13800000001");
        // Changes only the first digit, to 2 if it was 1 and to 1 otherwise, so the code keeps its
        // length but surely differs; for example 483921 becomes 183921.
        type(change, R.id.code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        change.findViewById(R.id.next_step).performClick();

        type(change, R.id.new_phone_number, "13900000009");
        change.findViewById(R.id.get_code).performClick();
        waitUntil("the refusal", () -> "验证码错误或已过期".equals(latestToast()));
        // No code went to the new number, so the refusal came before any SMS for it.
        assertNull(server.lastSmsCode("13900000009"));
    }

    @Test
    public void changeLoginPasswordBySms() {
        logIn("100001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("phone", "13800000001");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        type(change, R.id.code, requestCode(change, R.id.get_verify_code, "13800000001"));
        type(change, R.id.new_pwd, "newpass88");
        type(change, R.id.confirm_new_pwd, "newpass89");
        change.findViewById(R.id.confirm_change).performClick();
        // A mismatched confirmation is refused on the device before any request, which is why this
        // toast needs no wait.
        assertEquals("密码不一致", latestToast());
        type(change, R.id.confirm_new_pwd, "newpass88");
        change.findViewById(R.id.confirm_change).performClick();
        waitUntil("the change", () -> "修改成功".equals(latestToast()));
        assertTrue(change.isFinishing());

        // The old password no longer logs in; the new one does.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.account, "100001");
        type(login, R.id.password, "abc12345");
        login.findViewById(R.id.login).performClick();
        // The old password, the one logIn uses, must now be refused by the server.
        waitUntil("the refusal", () -> "账号或密码错误".equals(latestToast()));
        type(login, R.id.password, "newpass88");
        login.findViewById(R.id.login).performClick();
        // Success shows as the login screen starting its next screen; follow then checks that it
        // is MainActivity and starts it.
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
    }

    @Test
    public void setTheTransactionPassword() {
        logIn("100002");
        // No extra is passed, so the phone shown must come from the login that logIn stored for
        // 100002.
        ChangeTransactionPwdActivity set = Robolectric.buildActivity(ChangeTransactionPwdActivity.class).setup().get();
        assertEquals("13800000002", ((TextView) set.findViewById(R.id.phone_number)).getText().toString());
        type(set, R.id.code, requestCode(set, R.id.get_verify_code, "13800000002"));
        type(set, R.id.transaction_pwd, "12345");
        type(set, R.id.confirm_transaction_pwd, "12345");
        set.findViewById(R.id.submit).performClick();
        waitUntil("the refusal", () -> "交易密码须为6位数字".equals(latestToast()));
        type(set, R.id.transaction_pwd, "246810");
        type(set, R.id.confirm_transaction_pwd, "246810");
        set.findViewById(R.id.submit).performClick();
        waitUntil("the new password", () -> "修改成功".equals(latestToast()));
        assertTrue(set.isFinishing());

        NormalResponse[] hasPassword = new NormalResponse[1];
        // Asks the server through the repository whether a payment password now exists; the
        // observer fills the array slot when the answer arrives.
        new UserRepository().getPayPwd().observeForever(response -> hasPassword[0] = response);
        waitUntil("the password check", () -> hasPassword[0] != null);
        assertEquals(Boolean.TRUE, hasPassword[0].getData());
    }

    @Test
    public void aLostConnectionIsReportedOnThePasswordScreens() {
        logIn("100001");
        ChangeTransactionPwdActivity set = Robolectric.buildActivity(ChangeTransactionPwdActivity.class).setup().get();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Every field gets a value that passes the screen's own checks, so each tap below reaches
        // the network and fails there rather than on validation.
        for (int id : new int[]{R.id.code, R.id.transaction_pwd, R.id.confirm_transaction_pwd}) {
            type(set, id, "246810");
        }
        for (int id : new int[]{R.id.code, R.id.new_pwd, R.id.confirm_new_pwd}) {
            type(change, id, "newpass88");
        }
        type(forget, R.id.account, "100001");
        // From here every request fails to connect.
        server.stop();
        tapOffline(set, R.id.get_verify_code);
        tapOffline(set, R.id.submit);
        tapOffline(change, R.id.get_verify_code);
        tapOffline(change, R.id.confirm_change);
        tapOffline(forget, R.id.next_step);
        // After a network error no screen closes, and the forgot-password screen starts nothing.
        assertFalse(set.isFinishing() || change.isFinishing());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    /** Taps with the server gone: the screen shows one more toast, the network error. */
    private static void tapOffline(Activity activity, int id) {
        // Counting toasts catches the new one even when its text equals the previous toast, which
        // latestToast alone could not tell apart.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        waitUntil("the network error", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("网络错误", latestToast());
    }
}
