/*
 * Edits a delivery address held in form fields plus the province, city, district and street
 * fields. Those four fields are filled from three sources: a loaded address when editing, text
 * recognised by AddressParser, or a region picked in CityPickerDialog. showRegion renders whatever
 * region is current. save checks the form, then builds one AddressAddRequest and sends it to the
 * add or the edit call depending on whether addressId is set. A code 200 answer closes the screen
 * with RESULT_OK, and any other outcome shows a toast and keeps the form.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.AddressAddRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.CityListResponse;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.AddressParser;
import com.obvazo.lab.util.CityPickerDialog;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.AddressDetailViewModel;
import com.obvazo.lab.viewmodel.user.CityListViewModel;

import java.util.List;

/**
 * 新增 / 编辑收货地址
 *
 * Without extras it adds an address (POST /api/front/address/add). With the String extra
 * "addressId" (from AddressListAdapter's edit button) it loads that address and saves the changes
 * (POST /api/front/address/edit). The region comes from CityPickerDialog, fed level by level from
 * GET /api/front/city/list (provinces: parentId 0, regionType 1; then the picked region's id with
 * regionType 2 for cities and 3 for districts). Pasted text can fill the fields through
 * AddressParser.
 */
public class AddAddressActivity extends BaseActivity {
    private ImageView back;
    private TextView title, recognize_now, city_text, save_now;
    private EditText paste_text, user_name, user_phone, address_detail;
    private LinearLayout choose_city;
    private CheckBox set_address;

    /**
     * Fetches the single address being edited. It is not used when adding.
     */
    private AddressDetailViewModel addressDetailViewModel;
    /**
     * One view model per picker level, so a late answer for one level never lands in another
     * level's LiveData.
     */
    private CityListViewModel provinceViewModel, cityViewModel, districtViewModel;
    /**
     * Saving bypasses view models and observes the repository's LiveData directly.
     */
    private UserRepository userRepository;

    /**
     * Null when adding. Set from the "addressId" extra when editing.
     */
    private Integer addressId;
    /**
     * These fields stay null until an address loads, a province is recognised or a region is
     * picked. save requires only province to be non-empty.
     */
    private String province, city, district;
    /**
     * The picker has no street level. An edited address keeps the street it was loaded with.
     */
    private String street = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_address);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        paste_text = findViewById(R.id.paste_text);
        recognize_now = findViewById(R.id.recognize_now);
        user_name = findViewById(R.id.user_name);
        user_phone = findViewById(R.id.user_phone);
        choose_city = findViewById(R.id.choose_city);
        city_text = findViewById(R.id.city_text);
        address_detail = findViewById(R.id.address_detail);
        set_address = findViewById(R.id.set_address);
        save_now = findViewById(R.id.save_now);

        userRepository = new UserRepository();
        addressDetailViewModel = new ViewModelProvider(this).get(AddressDetailViewModel.class);
        // The keys give three separate CityListViewModel instances. Without keys,
        // ViewModelProvider would return one shared instance for all three levels.
        provinceViewModel = new ViewModelProvider(this).get("province", CityListViewModel.class);
        cityViewModel = new ViewModelProvider(this).get("city", CityListViewModel.class);
        districtViewModel = new ViewModelProvider(this).get("district", CityListViewModel.class);

        // The extra must hold a decimal integer, because Integer.parseInt throws on anything else.
        String id = getIntent().getStringExtra("addressId");
        if (id != null) {
            addressId = Integer.parseInt(id);
            // The title changes only in edit mode. Add mode keeps the layout's own title.
            title.setText("编辑地址");
            loadAddress();
        }
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());

        recognize_now.setOnClickListener(v -> recognize());

        choose_city.setOnClickListener(v -> showCityPicker());

        save_now.setOnClickListener(v -> save());
    }

    /**
     * Fills the form with the address being edited.
     */
    private void loadAddress() {
        addressDetailViewModel.getList(addressId).observe(this, new Observer<Address>() {
            @Override
            public void onChanged(Address address) {
                // A null address leaves the form as the user sees it.
                if (address == null) {
                    return;
                }
                user_name.setText(address.getRealName());
                user_phone.setText(address.getPhone());
                address_detail.setText(address.getDetail());
                province = address.getProvince();
                city = address.getCity();
                district = address.getDistrict();
                // A null street keeps the "" default, so the request never carries a null street.
                if (address.getStreet() != null) {
                    street = address.getStreet();
                }
                showRegion();
                // Boolean.TRUE.equals treats a null default flag as not default.
                set_address.setChecked(Boolean.TRUE.equals(address.getDefault()));
            }
        });
        addressDetailViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * 智能识别：从粘贴的文本中提取姓名、电话、省市区和详细地址
     */
    private void recognize() {
        // A null result means nothing usable was found, and no field is touched.
        AddressParser.AddressInfo info = new AddressParser().parse(paste_text.getText().toString());
        if (info == null) {
            ToastUtils.showToast(this, "请先粘贴地址信息");
            return;
        }
        // The name and phone are overwritten only when recognised, so values the user typed
        // survive a partial match.
        if (info.getName() != null) {
            user_name.setText(info.getName());
        }
        if (info.getPhone() != null) {
            user_phone.setText(info.getPhone());
        }
        // Only a recognised province replaces the region; city and district may still be missing.
        if (info.getProvince() != null) {
            province = info.getProvince();
            city = info.getCity();
            district = info.getDistrict();
            showRegion();
        }
        // The detail is replaced every time, so recognised text without a detail empties the
        // field.
        address_detail.setText(info.getDetailAddress());
    }

    /**
     * Joins the non-empty parts with single spaces. For example, province "A", city null and
     * district "C" give "A C", and all three empty give "".
     */
    private void showRegion() {
        StringBuilder region = new StringBuilder();
        for (String part : new String[]{province, city, district}) {
            if (part != null && !part.isEmpty()) {
                if (region.length() > 0) {
                    region.append(" ");
                }
                region.append(part);
            }
        }
        city_text.setText(region.toString());
    }

    /**
     * Loads the provinces, then opens the picker; the picker asks for cities and districts itself.
     */
    private void showCityPicker() {
        // Every open requests the provinces again (parentId 0, level 1) and adds an observer that
        // shows a new dialog.
        provinceViewModel.getList(0, 1).observe(this, new Observer<List<CityListResponse>>() {
            @Override
            public void onChanged(List<CityListResponse> provinces) {
                // A dialog is not shown for an activity that is finishing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                new CityPickerDialog(AddAddressActivity.this, AddAddressActivity.this, provinces,
                        new CityPickerDialog.DataLoader() {
                            @Override
                            public void loadData(int parentId, int level, CityPickerDialog.DataLoadCallback callback) {
                                // Level 2 uses the city view model, and any other level uses the
                                // district view model.
                                loadRegions(level == 2 ? cityViewModel : districtViewModel, parentId, level, callback);
                            }
                        },
                        new CityPickerDialog.OnRegionSelectedListener() {
                            @Override
                            public void onRegionSelected(String provinceName, String cityName, String districtName,
                                                         Integer provinceId, Integer cityId, Integer districtId) {
                                // The picked ids are ignored. Only the names are kept and later
                                // sent with the request.
                                province = provinceName;
                                city = cityName;
                                district = districtName;
                                showRegion();
                            }
                        }).show();
            }
        });
        provinceViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * GET /api/front/city/list?parentId=&regionType= for one picker level.
     */
    private void loadRegions(CityListViewModel viewModel, int parentId, int level,
                             CityPickerDialog.DataLoadCallback callback) {
        // Each list that arrives is passed straight to the dialog, which fills the level it asked
        // for.
        viewModel.getList(parentId, level).observe(this, new Observer<List<CityListResponse>>() {
            @Override
            public void onChanged(List<CityListResponse> regions) {
                callback.onDataLoaded(regions);
            }
        });
        // The error LiveData is fetched after getList, matching how the other screens read it once
        // a load has started.
        LiveData<String> error = viewModel.getErrorMessage();
        error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A successful load posts null here.
                if (s != null) {
                    callback.onDataLoadFailed(s);
                }
            }
        });
    }

    /**
     * The trimmed fields are checked in a fixed order: name, phone, region, then detail. Only the
     * first failure is shown.
     */
    private void save() {
        String realName = user_name.getText().toString().trim();
        String phone = user_phone.getText().toString().trim();
        String detail = address_detail.getText().toString().trim();
        if (realName.isEmpty()) {
            ToastUtils.showToast(this, "请输入收货人姓名");
            return;
        }
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, "请输入联系电话");
            return;
        }
        // Only the province is required. City and district may be null in the request.
        if (province == null || province.isEmpty()) {
            ToastUtils.showToast(this, "请选择所在地区");
            return;
        }
        if (detail.isEmpty()) {
            ToastUtils.showToast(this, "请输入详细地址");
            return;
        }

        // addressId is null when adding, so the same request shape serves both the add and the
        // edit call.
        AddressAddRequest request = new AddressAddRequest(city, detail, district, addressId,
                set_address.isChecked(), phone, province, realName, street);
        LiveData<NormalResponse> result = addressId == null
                ? userRepository.addressAdd(request)
                : userRepository.addressEdit(request);
        result.observe(this, new Observer<NormalResponse>() {
            @Override
            public void onChanged(NormalResponse normalResponse) {
                // A null answer is treated as a failed request, and the form stays open for
                // another try.
                if (normalResponse == null) {
                    ToastUtils.showToast(getApplicationContext(), "网络错误");
                    return;
                }
                if (normalResponse.getCode() == 200) {
                    ToastUtils.showToast(getApplicationContext(), "保存成功");
                    // RESULT_OK is returned for a caller that started this screen for a result.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                ToastUtils.showToast(getApplicationContext(), normalResponse.getMessage());
            }
        });
    }
}
