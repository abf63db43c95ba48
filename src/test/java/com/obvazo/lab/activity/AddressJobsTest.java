/*
 * Drives the shipping-address screens against the stub server: listing, switching the default,
 * deleting after a confirmation dialog, opening the editor, adding an address through the
 * three-column region picker, filling the form from pasted text, and keeping late region answers
 * apart. Each test gets a freshly seeded server and logs in through the app's login; outcomes are
 * checked on screen and, where it matters, read back from the server through new view models.
 * Picker columns fill from network answers, so pick waits for a region's row before tapping it.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.user.CityListResponse;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.stubserver.StubServer;
import com.obvazo.lab.util.CityPickerDialog;
import com.obvazo.lab.viewmodel.user.AddressDetailViewModel;
import com.obvazo.lab.viewmodel.user.AddressListViewModel;
import com.obvazo.lab.viewmodel.user.CityListViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shipping addresses: jobs J21 and J22 (J21's pick mode runs in OrderJobsTest's checkout). */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Restarts the server with its seeded addresses, so the deletions and edits of one test do
        // not carry into the next.
        server = freshServer();
    }

    @Test
    public void manageAddressesSetDefaultDeleteAndEdit() {
        logIn("100001");
        AddressManagementActivity screen = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.address_list);
        // Seeded account 100001 has two addresses with the first as default; the wait counts the
        // rows laid out in the list.
        waitUntil("both addresses", () -> rows.getChildCount() == 2);
        assertTrue(isDefault(rows, 0));

        rows.getChildAt(1).findViewById(R.id.isDefault).performClick();
        // Both boxes must flip, so after the switch exactly one of the two rows is the default.
        waitUntil("the new default", () -> !isDefault(rows, 0) && isDefault(rows, 1));

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the deletion", () -> rows.getChildCount() == 1);
        assertEquals("删除成功", latestToast());
        // A new view model reads the list again from the server, so the check covers what was
        // stored, not only what the adapter holds.
        LiveData<List<Address>> saved = new AddressListViewModel().getList();
        waitUntil("the server's list", () -> saved.getValue() != null);
        assertEquals(1, saved.getValue().size());
        assertEquals("中关村大街2号", saved.getValue().get(0).getDetail());
        // The remaining address is the one made default above, and it is still the default after
        // the other was deleted.
        assertTrue(saved.getValue().get(0).getDefault());

        rows.getChildAt(0).findViewById(R.id.edit).performClick();
        // Edit only starts AddAddressActivity with the address id as a string extra; the intent is
        // checked without starting the screen.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getStringExtra("addressId"));

        // With the server gone, setting the default and deleting each report the network error.
        server.stop();
        int shown = ShadowToast.shownToastCount();
        rows.getChildAt(0).findViewById(R.id.isDefault).performClick();
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each tap adds one toast, so waiting for exactly two more shows that each failure is
        // reported once.
        waitUntil("both network errors", () -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals("网络错误", latestToast());
        // The failed delete leaves the row in the adapter.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void addAnAddressWithTheRegionPicker() {
        // Seeded account 100003 starts with one address.
        logIn("100003");
        ActivityController<AddressManagementActivity> manage = Robolectric.buildActivity(AddressManagementActivity.class).setup();
        RecyclerView rows = manage.get().findViewById(R.id.address_list);
        waitUntil("the one address", () -> rows.getChildCount() == 1);
        manage.get().findViewById(R.id.add_address).performClick();
        // Moves the list screen to the background as the add screen would cover it, so that
        // restart and resume below bring it back as on return.
        manage.pause().stop();
        AddAddressActivity add = follow(manage.get(), AddAddressActivity.class);
        field(add, R.id.user_name).setText("赵六");
        field(add, R.id.user_phone).setText("13900000004");
        field(add, R.id.address_detail).setText("科技园南路5号");
        add.findViewById(R.id.save_now).performClick();
        // Saving without a region is refused on the device before any request, so the toast needs
        // no wait.
        assertEquals("请选择所在地区", latestToast());

        add.findViewById(R.id.choose_city).performClick();
        waitUntil("the region picker", () -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView district = picker.findViewById(R.id.tv_district);
        // The picker opens on the first province and loads down to its districts; the expected
        // name in tv_district marks that the chain has finished, and each later pick waits the
        // same way for the deeper columns to reload.
        waitUntil("the first province's districts", () -> district.getText().toString().equals("东城区"));
        pick(picker, R.id.rv_province, "广东省");
        waitUntil("the cities of 广东省", () -> district.getText().toString().equals("荔湾区"));
        pick(picker, R.id.rv_city, "深圳市");
        waitUntil("the districts of 深圳市", () -> district.getText().toString().equals("福田区"));
        pick(picker, R.id.rv_district, "南山区");
        picker.findViewById(R.id.btn_confirm).performClick();
        // Confirm writes the three chosen names, joined by single spaces, to city_text.
        assertEquals("广东省 深圳市 南山区", ((TextView) add.findViewById(R.id.city_text)).getText().toString());

        add.findViewById(R.id.save_now).performClick();
        waitUntil("the saved address", add::isFinishing);
        assertEquals("保存成功", latestToast());
        manage.restart().resume();
        // Returning to the list is expected to reload it from the server, which now holds two
        // addresses.
        waitUntil("the list with the new address", () -> rows.getChildCount() == 2);
        // The new address is the second row and shows its parts joined without spaces.
        assertEquals("广东省深圳市南山区科技园南路5号",
                ((TextView) rows.getChildAt(1).findViewById(R.id.shipping_address)).getText().toString());
    }

    @Test
    public void regionAnswersThatComeLateKeepToTheirOwnRequest() {
        // Five region loads on one view model, all out before any answer is delivered.
        CityListViewModel model = new CityListViewModel();
        // All five requests go out before the looper runs, so their answers are delivered
        // together; each LiveData must still hold the answer to its own request.
        LiveData<List<CityListResponse>> provinces = model.getList(0, 1);
        LiveData<List<CityListResponse>> guangdong = model.getList(440000, 2);
        LiveData<List<CityListResponse>> zhejiang = model.getList(330000, 2);
        LiveData<List<CityListResponse>> hangzhou = model.getList(330100, 3);
        LiveData<List<CityListResponse>> ningbo = model.getList(330200, 3);
        // networkIdle waits for every HTTP call to finish, and idling the looper afterwards
        // delivers the answers.
        waitUntil("the answers", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州市", guangdong.getValue().get(0).getRegionName());

        // The picker drops a province's cities or a city's districts that come after another was chosen.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Loader callbacks are parked by parent id instead of answered, so the test decides the
        // order in which answers reach the picker.
        Map<Integer, CityPickerDialog.DataLoadCallback> waiting = new HashMap<>();
        String[] chosen = new String[1];
        // The picker gets the province list already loaded, a loader that only records callbacks,
        // and a listener that joins the chosen names without spaces.
        Dialog picker = new CityPickerDialog(add, add, provinces.getValue(),
                (parentId, level, callback) -> waiting.put(parentId, callback),
                (province, city, district, provinceId, cityId, districtId) -> chosen[0] = province + city + district);
        picker.show();
        pick(picker, R.id.rv_province, "广东省");
        // Tapping the province tab returns to the province column so another province can be
        // chosen.
        picker.findViewById(R.id.tv_province).performClick();
        pick(picker, R.id.rv_province, "浙江省");
        waiting.get(330000).onDataLoaded(zhejiang.getValue());
        waiting.get(440000).onDataLoaded(guangdong.getValue());
        // Zhejiang's cities arrive first and the Guangdong answer later; the city column still
        // shows Zhejiang's first city, so the stale answer is dropped.
        assertEquals("杭州市", ((TextView) picker.findViewById(R.id.tv_city)).getText().toString());
        pick(picker, R.id.rv_city, "宁波市");
        waiting.get(330200).onDataLoaded(ningbo.getValue());
        // The same order for districts: Ningbo's districts come first and the stale Hangzhou
        // answer after, so confirm must give Ningbo's first district.
        waiting.get(330100).onDataLoaded(hangzhou.getValue());
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省宁波市海曙区", chosen[0]);
    }

    @Test
    public void editAnAddressFromPastedText() {
        logIn("100001");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("addressId", "2");
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, start).setup().get();
        // The form fills from the server's copy of address 2; the wait is on the name field.
        waitUntil("the address", () -> field(edit, R.id.user_name).getText().toString().equals("张三"));
        assertEquals("北京市 北京市 海淀区", ((TextView) edit.findViewById(R.id.city_text)).getText().toString());

        field(edit, R.id.paste_text).setText("李雷 13900001111 广东省深圳市南山区科技园大厦");
        // Recognition splits the pasted line into name, phone and region on the device, which is
        // why the fields are asserted with no wait.
        edit.findViewById(R.id.recognize_now).performClick();
        assertEquals("李雷", field(edit, R.id.user_name).getText().toString());
        assertEquals("13900001111", field(edit, R.id.user_phone).getText().toString());
        // The province is shown in the short form written in this assert, not in the full form the
        // picker uses.
        assertEquals("广东 深圳市 南山区", ((TextView) edit.findViewById(R.id.city_text)).getText().toString());
        edit.findViewById(R.id.save_now).performClick();
        waitUntil("the saved address", edit::isFinishing);

        // Reads address 2 back from the server to check what the save stored.
        LiveData<Address> saved = new AddressDetailViewModel().getList(2);
        waitUntil("the server's address", () -> saved.getValue() != null);
        assertEquals("李雷", saved.getValue().getRealName());
        assertEquals("广东" + "深圳市" + "南山区" + "科技园大厦", saved.getValue().getProvince() + saved.getValue().getCity()
                + saved.getValue().getDistrict() + saved.getValue().getDetail());
        // The edit keeps the address as not the default.
        assertFalse(saved.getValue().getDefault());
    }

    private static boolean isDefault(RecyclerView rows, int row) {
        // Reads the checkbox of the laid-out child at that position, so the index counts visible
        // rows.
        return ((CheckBox) rows.getChildAt(row).findViewById(R.id.isDefault)).isChecked();
    }

    private static TextView field(Activity activity, int id) {
        // Returns TextView, so the same helper serves both the editable fields and the plain
        // labels.
        return activity.findViewById(id);
    }

    /** Taps the row of one picker column showing this region. */
    private static void pick(Dialog picker, int column, String region) {
        // Waits first because a column fills from a network answer; the label found is the view
        // that takes the tap.
        waitUntil(region, () -> viewWithText(picker.findViewById(column), region) != null);
        viewWithText(picker.findViewById(column), region).performClick();
    }
}
