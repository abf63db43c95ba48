/*
 * Shows a full-width dialog at the bottom of the screen for picking a province, then a city, then
 * a district. Provinces arrive through the constructor. Cities (level 2) and districts (level 3)
 * are fetched on demand through the caller's DataLoader. Each accepted non-empty load auto-selects
 * its first entry, so one province choice can trigger a city load and then a district load.
 * Picking at one level clears every lower level before reloading it, and three tab labels with
 * underline views switch which list is visible. Confirm reports the current names and ids to
 * OnRegionSelectedListener and then closes the dialog.
 */
package com.obvazo.lab.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.RegionAdapter;
import com.obvazo.lab.entity.response.user.CityListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区三级级联选择器 Dialog（RecyclerView + 下划线指示器版本）
 */
public class CityPickerDialog extends Dialog {

    // UI组件声明
    private RecyclerView rvProvince, rvCity, rvDistrict;
    private TextView tvProvince, tvCity, tvDistrict;
    private View vProvinceLine, vCityLine, vDistrictLine;
    private Button btnCancel, btnConfirm;

    // 数据存储
    private List<CityListResponse> provinceList = new ArrayList<>();
    /**
     * cityList and districtList are handed to their adapters in setupAdapters and are never
     * reassigned; later they are only cleared and refilled in place, and each change is followed
     * by notifyDataSetChanged on the matching adapter. provinceList is filled once, in the
     * constructor.
     */
    private List<CityListResponse> cityList = new ArrayList<>();
    private List<CityListResponse> districtList = new ArrayList<>();

    // 适配器
    private RegionAdapter provinceAdapter;
    private RegionAdapter cityAdapter;
    private RegionAdapter districtAdapter;

    // 选中的数据
    private CityListResponse selectedProvince;
    /**
     * These are the current picks. selectedProvince and selectedCity also decide whether an async
     * result is fresh, because a load callback is applied only if its parent id still matches the
     * current pick.
     */
    private CityListResponse selectedCity;
    private CityListResponse selectedDistrict;

    private Context context;
    private LifecycleOwner lifecycleOwner;
    private OnRegionSelectedListener listener;
    private DataLoader dataLoader; // 数据加载接口

    // 选择结果回调接口
    public interface OnRegionSelectedListener {
        /**
         * cityName and districtName are empty strings, and their ids are null, when nothing is
         * picked at that level; provinceName and provinceId are always set because confirm skips
         * the call when there is no province.
         */
        void onRegionSelected(String provinceName, String cityName, String districtName,
                              Integer provinceId, Integer cityId, Integer districtId);
    }

    // 数据加载接口（外部实现）
    public interface DataLoader {
        // 加载指定父ID的子级数据（level: 2=城市, 3=区县）
        void loadData(int parentId, int level, DataLoadCallback callback);
    }

    // 数据加载回调接口
    public interface DataLoadCallback {
        /**
         * Both callbacks update TextViews and adapters directly, so the loader must invoke them on
         * the UI thread.
         */
        void onDataLoaded(List<CityListResponse> data);
        void onDataLoadFailed(String message);
    }

    /**
     * initialProvinceData is added element by element into provinceList, so later changes to the
     * caller's list are not seen; passing null throws here through addAll.
     */
    public CityPickerDialog(Context context, LifecycleOwner lifecycleOwner,
                            List<CityListResponse> initialProvinceData,
                            DataLoader dataLoader,
                            OnRegionSelectedListener listener) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.provinceList.addAll(initialProvinceData); // 初始省份数据
        this.dataLoader = dataLoader;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_picker);

        // 设置Dialog窗口属性
        Window window = getWindow();
        // Anchors the window to the bottom and stretches it to full width; this is skipped when
        // the dialog has no window.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // 初始化UI组件
        initViews();
        // 设置RecyclerView
        setupAdapters();
        // 设置点击监听
        setupListeners();

        // 初始选中第一个省份并加载城市
        if (!provinceList.isEmpty()) {
            // This step runs only after initViews, setupAdapters and setupListeners, because
            // loadCities writes to tvCity and its callback notifies cityAdapter. With an empty
            // province list no load is started.
            selectedProvince = provinceList.get(0);
            tvProvince.setText(selectedProvince.getRegionName());
            loadCities(selectedProvince.getRegionId());
        }
    }

    /**
     * 初始化UI组件
     */
    private void initViews() {
        // Every id must exist in dialog_city_picker, otherwise findViewById returns null and the
        // later setters throw.
        rvProvince = findViewById(R.id.rv_province);
        rvCity = findViewById(R.id.rv_city);
        rvDistrict = findViewById(R.id.rv_district);
        tvProvince = findViewById(R.id.tv_province);
        tvCity = findViewById(R.id.tv_city);
        tvDistrict = findViewById(R.id.tv_district);
        vProvinceLine = findViewById(R.id.v_province_line);
        vCityLine = findViewById(R.id.v_city_line);
        vDistrictLine = findViewById(R.id.v_district_line);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);

        // 设置RecyclerView布局管理器
        rvProvince.setLayoutManager(new LinearLayoutManager(context));
        rvCity.setLayoutManager(new LinearLayoutManager(context));
        rvDistrict.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * 设置适配器
     */
    private void setupAdapters() {
        // 省份列表适配器
        provinceAdapter = new RegionAdapter(provinceList, new RegionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CityListResponse region) {
                // City and district state is reset first, so confirm cannot report a city of the
                // previous province while the new cities load. The city tab is activated right
                // away, before the load finishes.
                selectedProvince = region;
                tvProvince.setText(region.getRegionName());

                // 清空城市和区县
                selectedCity = null;
                selectedDistrict = null;
                tvCity.setText("请选择");
                tvDistrict.setText("请选择");
                cityList.clear();
                districtList.clear();
                cityAdapter.notifyDataSetChanged();
                districtAdapter.notifyDataSetChanged();

                // 加载城市
                loadCities(region.getRegionId());

                // 更新选中位置
                provinceAdapter.setSelectedPosition(provinceList.indexOf(region));
                // 切换指示器
                setActiveTab(1);
            }
        });
        rvProvince.setAdapter(provinceAdapter);

        // 城市列表适配器
        cityAdapter = new RegionAdapter(cityList, new RegionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CityListResponse region) {
                // Same cascade one level down: clears the districts, loads those of the chosen
                // city and switches to the district tab.
                selectedCity = region;
                tvCity.setText(region.getRegionName());

                // 清空区县
                selectedDistrict = null;
                tvDistrict.setText("请选择");
                districtList.clear();
                districtAdapter.notifyDataSetChanged();

                // 加载区县
                loadDistricts(region.getRegionId());

                // 更新选中位置
                cityAdapter.setSelectedPosition(cityList.indexOf(region));
                // 切换指示器
                setActiveTab(2);
            }
        });
        rvCity.setAdapter(cityAdapter);

        // 区县列表适配器
        districtAdapter = new RegionAdapter(districtList, new RegionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CityListResponse region) {
                // Leaf level: picking a district loads nothing and leaves the district tab
                // showing.
                selectedDistrict = region;
                tvDistrict.setText(region.getRegionName());
                // 更新选中位置
                districtAdapter.setSelectedPosition(districtList.indexOf(region));
            }
        });
        rvDistrict.setAdapter(districtAdapter);
    }

    /**
     * 加载城市数据
     */
    private void loadCities(int provinceId) {
        tvCity.setText("加载中...");
        // Example: tap province A, then B quickly. A's cities arrive after B is selected, fail the
        // id check and are dropped, so only B's cities are shown.
        dataLoader.loadData(provinceId, 2, new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<CityListResponse> data) {
                // 已改选其他省份时，旧省份迟到的城市不再覆盖
                if (selectedProvince == null || selectedProvince.getRegionId() != provinceId) {
                    return;
                }
                cityList.clear();
                cityList.addAll(data);
                cityAdapter.notifyDataSetChanged();

                // 自动选中第一个城市并加载区县
                if (!cityList.isEmpty()) {
                    // Auto-selection chains into loadDistricts, so when both lists are non-empty a
                    // single province tap ends with a full province/city/district pick.
                    selectedCity = cityList.get(0);
                    tvCity.setText(selectedCity.getRegionName());
                    loadDistricts(selectedCity.getRegionId());
                } else {
                    // An empty city list ends the chain, so no district load starts and the
                    // district label is set here instead.
                    tvCity.setText("无城市数据");
                    tvDistrict.setText("无区县数据");
                }
            }

            @Override
            public void onDataLoadFailed(String message) {
                // Tapping the city tab while cityList is empty requests the cities again.
                tvCity.setText("加载失败");
                Toast.makeText(context, "加载城市失败: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载区县数据
     */
    private void loadDistricts(int cityId) {
        tvDistrict.setText("加载中...");
        // Mirrors loadCities at level 3, keyed by cityId; a late response for a city that is no
        // longer selected is discarded.
        dataLoader.loadData(cityId, 3, new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<CityListResponse> data) {
                // 已改选其他城市时，旧城市迟到的区县不再覆盖
                if (selectedCity == null || selectedCity.getRegionId() != cityId) {
                    return;
                }
                districtList.clear();
                districtList.addAll(data);
                districtAdapter.notifyDataSetChanged();

                // 自动选中第一个区县
                if (!districtList.isEmpty()) {
                    // Selecting the first district lets confirm report a district even if the user
                    // never opens the district tab.
                    selectedDistrict = districtList.get(0);
                    tvDistrict.setText(selectedDistrict.getRegionName());
                } else {
                    tvDistrict.setText("无区县数据");
                }
            }

            @Override
            public void onDataLoadFailed(String message) {
                // Tapping the district tab while districtList is empty requests the districts
                // again.
                tvDistrict.setText("加载失败");
                Toast.makeText(context, "加载区县失败: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置点击监听
     */
    private void setupListeners() {
        // 省份标签点击
        tvProvince.setOnClickListener(v -> setActiveTab(0));
        // 城市标签点击
        tvCity.setOnClickListener(v -> {
            // With cities loaded, the tab only switches the view; with none (still loading, empty
            // or failed), it requests them again instead.
            if (selectedProvince != null && !cityList.isEmpty()) {
                setActiveTab(1);
            } else if (selectedProvince != null) {
                loadCities(selectedProvince.getRegionId());
            }
        });
        // 区县标签点击
        tvDistrict.setOnClickListener(v -> {
            // Same rule as the city tab, keyed on the selected city and districtList.
            if (selectedCity != null && !districtList.isEmpty()) {
                setActiveTab(2);
            } else if (selectedCity != null) {
                loadDistricts(selectedCity.getRegionId());
            }
        });

        // 取消按钮
        btnCancel.setOnClickListener(v -> dismiss());

        // 确定按钮
        btnConfirm.setOnClickListener(v -> {
            // Without a selected province nothing is reported, but the dialog still closes, just
            // as it does after a report.
            if (listener != null && selectedProvince != null) {
                String province = selectedProvince.getRegionName();
                // Missing lower levels are sent as empty names and null ids; for example, a
                // province whose city load failed gives (province, "", "", provinceId, null,
                // null).
                String city = selectedCity != null ? selectedCity.getRegionName() : "";
                String district = selectedDistrict != null ? selectedDistrict.getRegionName() : "";

                Integer provinceId = selectedProvince.getRegionId();
                Integer cityId = selectedCity != null ? selectedCity.getRegionId() : null;
                Integer districtId = selectedDistrict != null ? selectedDistrict.getRegionId() : null;

                listener.onRegionSelected(province, city, district, provinceId, cityId, districtId);
            }
            dismiss();
        });
    }

    /**
     * 设置当前激活的标签（0=省 1=市 2=区）
     */
    private void setActiveTab(int tabIndex) {
        // 重置所有样式
        tvProvince.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        // Resets all three tabs to gray with hidden underlines and lists, then highlights one; an
        // index other than 0–2 leaves everything hidden. Lists use GONE, but underlines use
        // INVISIBLE, so the underlines keep their space in the tab row.
        tvCity.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        tvDistrict.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        vProvinceLine.setVisibility(View.INVISIBLE);
        vCityLine.setVisibility(View.INVISIBLE);
        vDistrictLine.setVisibility(View.INVISIBLE);
        rvProvince.setVisibility(View.GONE);
        rvCity.setVisibility(View.GONE);
        rvDistrict.setVisibility(View.GONE);

        // 设置选中样式
        switch (tabIndex) {
            case 0:
                tvProvince.setTextColor(context.getResources().getColor(android.R.color.black));
                vProvinceLine.setVisibility(View.VISIBLE);
                rvProvince.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvCity.setTextColor(context.getResources().getColor(android.R.color.black));
                vCityLine.setVisibility(View.VISIBLE);
                rvCity.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvDistrict.setTextColor(context.getResources().getColor(android.R.color.black));
                vDistrictLine.setVisibility(View.VISIBLE);
                rvDistrict.setVisibility(View.VISIBLE);
                break;
        }
    }
}
