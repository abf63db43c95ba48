/*
 * Robolectric tests for the settings screen, PersonalInfoActivity, run against a fresh stub server
 * with account 100001 logged in. One test clicks each settings entry and uses follow to check
 * which screen opens and how the stored phone appears there, masked or in full. The other test
 * confirms the logout dialog and then checks three things: the token is gone, the screen is
 * finishing, and the main screen restarts as a new task with only two bottom tabs.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.R;
import com.obvazo.lab.util.SecurePreferencesExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private PersonalInfoActivity settings;

    @Before
    public void setUp() {
        // The order matters: the server is reset and the account logged in before the activity is
        // built, so the screen's setup sees the logged-in state.
        freshServer();
        logIn("100001");
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        settings = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenTheirScreensWithTheStoredPhone() {
        assertEquals("v1.0.0", text(settings, R.id.tv_version));

        settings.findViewById(R.id.personal_info).performClick();
        // follow is called after each click and before the next one, so each started screen is
        // taken in turn; for the personal info entry only the target class is checked.
        follow(settings, PersonalInfoEditActivity.class);
        settings.findViewById(R.id.phone).performClick();
        // The same stored number shows here with its middle four digits masked, and in full on the
        // two password screens below.
        assertEquals("138****0001", text(follow(settings, ChangePhoneActivity.class), R.id.phone));
        settings.findViewById(R.id.click_to_change_password).performClick();
        assertEquals("当前手机号:13800000001",
                text(follow(settings, ChangePasswordActivity.class), R.id.phone_number));
        settings.findViewById(R.id.set_transaction_password).performClick();
        assertEquals("13800000001", text(follow(settings, ChangeTransactionPwdActivity.class), R.id.phone_number));
    }

    @Test
    public void logOutClearsTheLoginAndReturnsToMain() {
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, before the token and
        // the finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The null default makes a missing token read as null, so this passes only once logout has
        // removed it.
        assertNull(SecurePreferencesExample.getSecureData(settings, "token", null));
        assertTrue(settings.isFinishing());
        MainActivity main = follow(settings, MainActivity.class);
        // This is exact equality, so no flag other than these two may be set on the restarting
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getIntent().getFlags());
        // Logged out again: only 首页 and 我的.
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // The menu size is polled rather than read once; when logged in, the same bar holds five
        // tabs.
        waitUntil("the bottom tabs", () -> nav.getMenu().size() == 2);
    }
}
