/*
 * Robolectric tests that drive the personal-info edit screen against a stub HTTP server, with user
 * 100001 logged in before each test. Each test opens the activity and waits until the server's
 * profile has filled the gender field. It then works the screen's dialogs: the gender list, the
 * date spinners, the region wheels and the avatar chooser. Results are checked by reopening the
 * screen or by reading the server back through the view models. The helpers find the newest dialog
 * through ShadowDialog and idle the main looper by hand, so posted callbacks run before anything
 * is asserted.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.contrarywind.view.WheelView;
import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.EditPersonalInfoRequest;
import com.obvazo.lab.entity.response.user.UserInfoResponse;
import com.obvazo.lab.model.user.Region;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.util.DatePickerBottomDialog;
import com.obvazo.lab.util.RegionPickerDialog;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.viewmodel.user.CityInfoViewModel;
import com.obvazo.lab.viewmodel.user.EditPersonalInfoViewModel;
import com.obvazo.lab.viewmodel.user.UserInfoViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditTest {

    /**
     * Kept so that tests can build URLs from its base address or stop it partway through, as the
     * avatar and region tests do.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets its own server from freshServer and logs in before any screen is built,
        // so the screen asks the server for this user's profile.
        server = freshServer();
        logIn("100001");
    }

    /** Opens the screen and waits for the server's user info (张三: 男, 1990年5月20日, 广东省,深圳市). */
    private static PersonalInfoEditActivity openLoaded(String gender) {
        // setup() takes the activity through create, start and resume. The wait then keys on
        // gender because callers pass the value they expect: "男" before a save and "女" after one,
        // so the two profiles can be told apart.
        PersonalInfoEditActivity edit = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
        waitUntil("the user info", () -> gender.equals(text(edit, R.id.gender)));
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void chooseItem(int position) {
        // The cast assumes the newest dialog is an AlertDialog with a list. A click on the gender
        // field or the avatar container shows such a dialog just before this is called.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed; the position doubles as the row id.
        dialog.getListView().performItemClick(null, position, position);
    }

    @Test
    public void editPersonalInfo() {
        // Collects OkHttpClient's java.util.logging output in memory so the test can search it for
        // the new nickname once the save is done.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler httpLog = new StreamHandler(log, new SimpleFormatter());
        Logger http = Logger.getLogger(OkHttpClient.class.getName());
        http.setLevel(Level.INFO); // logging.properties quiets it
        http.addHandler(httpLog);
        PersonalInfoEditActivity edit = openLoaded("男");
        assertEquals("张三", text(edit, R.id.nickname));
        assertEquals("1990年5月20日", text(edit, R.id.birthday));
        assertEquals("广东省,深圳市", text(edit, R.id.region));

        ((EditText) edit.findViewById(R.id.nickname)).setText("张小三");
        edit.findViewById(R.id.gender).performClick();
        // Row 1 of the gender list; the reopened screen later shows it as 女.
        chooseItem(1);
        edit.findViewById(R.id.birthday).performClick();
        DatePickerBottomDialog date = (DatePickerBottomDialog) ShadowDialog.getLatestDialog();
        // Spinner positions are zero-based. The year position is the year minus 1900, so 95 picks
        // 1995; month 2 and day 7 pick March and the 8th, which gives the 1995年3月8日 asserted after
        // confirming.
        select(date.findViewById(R.id.spinner_year), 1995 - 1900);
        select(date.findViewById(R.id.spinner_month), 2);
        select(date.findViewById(R.id.spinner_day), 7);
        date.findViewById(R.id.btn_confirm).performClick();
        assertEquals("1995年3月8日", text(edit, R.id.birthday));

        edit.findViewById(R.id.save_change).performClick();
        waitUntil("the save", () -> "修改成功".equals(latestToast()));
        // StreamHandler buffers its output, so it is flushed before the buffer is read. The
        // handler is then removed and the level lowered again so later tests do not keep writing
        // into this buffer.
        httpLog.flush();
        http.removeHandler(httpLog);
        http.setLevel(Level.WARNING);
        // A build that is not debuggable keeps personal data out of the log.
        assertFalse(log.toString(StandardCharsets.UTF_8).contains("张小三"));

        // The server now returns the new values.
        PersonalInfoEditActivity again = openLoaded("女");
        assertEquals("张小三", text(again, R.id.nickname));
        assertEquals("1995年3月8日", text(again, R.id.birthday));
        assertEquals("广东省,深圳市", text(again, R.id.region));
    }

    @Test
    public void saveAProvinceWithoutACity() {
        // Stores a profile with 广东省 and an empty string beside it through the view model before
        // any screen exists. The screen then loads it and shows 广东省 followed by an empty city, and
        // saving it unchanged must still succeed.
        LiveData<String> set = new EditPersonalInfoViewModel().getList(new EditPersonalInfoRequest(null, "1990年5月20日", "", "广东省", "张三", 1));
        waitUntil("the profile without a city", () -> set.getValue() != null);
        PersonalInfoEditActivity edit = openLoaded("男");
        assertEquals("广东省,", text(edit, R.id.region));
        edit.findViewById(R.id.save_change).performClick();
        waitUntil("the save", () -> "修改成功".equals(latestToast()));
    }

    private static void select(Spinner spinner, int position) {
        // Setting the selection only posts the spinner's callback. Idling the main looper delivers
        // it before the next spinner is touched.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadAnAvatar() throws Exception {
        PersonalInfoEditActivity edit = openLoaded("男");
        // A real file with known bytes, so the bytes the server later serves can be compared with
        // it.
        File picked = new File(edit.getFilesDir(), "picked.png");
        byte[] image = "a small picture".getBytes();
        Files.write(picked.toPath(), image);

        // Row 1 of the avatar chooser starts a picker for a result. The test answers that request
        // itself with a file URI, as a gallery would.
        edit.findViewById(R.id.avatar_container).performClick();
        chooseItem(1);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The private avatar_urls field holds the uploaded image's URL. The upload counts as done
        // once it points under the server's uploads/ path.
        Field uploaded = PersonalInfoEditActivity.class.getDeclaredField("avatar_urls");
        uploaded.setAccessible(true);
        waitUntil("the upload", () -> String.valueOf(get(uploaded, edit)).startsWith(server.getBaseUrl() + "uploads/"));

        edit.findViewById(R.id.save_change).performClick();
        waitUntil("the save", () -> "修改成功".equals(latestToast()));
        // A one-element array lets the observer lambda hand the response out. observeForever is
        // used because the test has no lifecycle owner.
        UserInfoResponse[] info = new UserInfoResponse[1];
        new UserInfoViewModel().getList().observeForever(response -> info[0] = response);
        waitUntil("the user info", () -> info[0] != null);
        assertEquals(get(uploaded, edit), info[0].getAvatar());
        // Fetching the stored avatar URL must return exactly the bytes that were picked.
        try (InputStream in = new URL(info[0].getAvatar()).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void failedAvatarUploadsAreReported() throws Exception {
        PersonalInfoEditActivity edit = openLoaded("男");
        // A picked image that cannot be copied is not sent.
        edit.findViewById(R.id.avatar_container).performClick();
        chooseItem(1);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // gone.png was never written, so the copy fails. The toast is asserted without waiting
        // because this failure is reported before any request is made.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(edit.getFilesDir(), "gone.png"))));
        assertEquals("上传图片失败", latestToast());

        // An upload answered with an HTTP error.
        File picked = new File(edit.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), "a small picture".getBytes());
        // The screen's pending requests, the regions among them, must finish before the stub
        // stops, or their failures would be mixed in with the upload's.
        waitUntil("the region loads", AppTestSupport::networkIdle);
        server.stop();
        // Bound to the stub's own loopback port so the app's base URL now reaches a server that
        // answers 500 to everything.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(server.getBaseUrl()).getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes(); // the whole upload arrives before the answer
            // A length of -1 sends the 500 with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Clears the earlier 上传图片失败 toast so that the wait below can only be satisfied by the
            // refused upload.
            ShadowToast.reset();
            edit.findViewById(R.id.avatar_container).performClick();
            chooseItem(1);
            picker = shadowOf(edit).getNextStartedActivityForResult().intent;
            shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            waitUntil("the refused upload", () -> "上传图片失败".equals(latestToast()));
        } finally {
            // stop(0) frees the port at once. Placing it in finally means it runs even when the
            // wait times out.
            failing.stop(0);
        }
    }

    private static Object get(Field field, Object owner) {
        try {
            // The checked exception is rethrown unchecked so the call can sit inside waitUntil's
            // lambdas.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void pickProvinceAndCity() {
        PersonalInfoEditActivity edit = openLoaded("男");
        // The region list is stored under "province_city" in secure preferences. The picker and
        // the offline opening at the end of the test both depend on that stored copy.
        waitUntil("the regions", () -> SecurePreferencesExample.getSecureData(
                RuntimeEnvironment.getApplication(), "province_city", null) != null);
        edit.findViewById(R.id.region).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof RegionPickerDialog);
        // The server lists 北京市, 上海市, 广东省, 浙江省; 浙江省 has 杭州市 then 宁波市.
        tapRow(picker.findViewById(R.id.wheel_province), 3);
        tapRow(picker.findViewById(R.id.wheel_city), 1);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省,宁波市", text(edit, R.id.region));
        // Reopened, the city wheel lists 浙江省's cities and stands on 宁波市.
        edit.findViewById(R.id.region).performClick();
        assertEquals(1, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_city)).getCurrentItem());

        // Each province's cities reach the holder returned for that province.
        CityInfoViewModel cities = new CityInfoViewModel();
        // Both requests come from one view model and are sent before either answer arrives. Each
        // LiveData must still receive the cities of its own argument.
        LiveData<List<Region>> guangdong = cities.getList(440000);
        LiveData<List<Region>> zhejiang = cities.getList(330000);
        waitUntil("both provinces' cities", () -> guangdong.getValue() != null && zhejiang.getValue() != null);
        assertEquals("广州市", guangdong.getValue().get(0).getRegionName());

        // The next opening takes the regions from the cache: no server is needed.
        server.stop();
        PersonalInfoEditActivity offline = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
        offline.findViewById(R.id.region).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegionPickerDialog);
        assertTrue(ShadowDialog.getLatestDialog() != picker);
    }

    /**
     * Taps the row so many rows below the wheel's middle and lets it settle. The wheel's natural
     * height is seven rows.
     */
    private static void tapRow(WheelView wheel, int rows) {
        // Idles first so the dialog's wheels have been laid out and have a width and height.
        shadowOf(Looper.getMainLooper()).idle();
        // The width is fixed and the height left UNSPECIFIED, so getMeasuredHeight gives the
        // wheel's natural height while getHeight keeps its laid-out size.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(wheel.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // One row is the natural height divided by seven. For example, a natural height of 700 px
        // makes 100 px rows, so rows=3 taps 300 px below the middle.
        float y = wheel.getHeight() / 2f + rows * wheel.getMeasuredHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart, which makes a tap with no drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Two seconds of looper time let the wheel's scroll to the tapped row finish and settle on
        // its item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
