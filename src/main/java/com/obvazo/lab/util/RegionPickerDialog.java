/*
 * Shows a bottom-anchored picker with two wheels for choosing a province and a city. It works from
 * parallel lists, where allCities index i holds the cities of provinces index i, as RegionManager
 * builds them. The constructor does all setup in a fixed order: it inflates and styles the window,
 * looks up views, configures the wheels, attaches listeners and then moves the wheels to the
 * default selection. selectedProvince and selectedCity follow the wheels as they move, and the
 * confirm button passes that pair to the listener.
 */
package com.obvazo.lab.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.obvazo.lab.R;
import com.obvazo.lab.model.user.Region;

import java.util.List;

public class RegionPickerDialog extends Dialog {
    
    private Context context;
    private WheelView wheelProvince;
    private WheelView wheelCity;
    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvTitle;
    
    private List<Region> provinces;
    private List<List<Region>> allCities;
    /**
     * Seeded from the constructor defaults and replaced by setDefaultSelection and the wheel
     * listeners. Confirm sends the pair even if the user never scrolls.
     */
    private Region selectedProvince;
    private Region selectedCity;
    private OnRegionSelectedListener listener;
    
    public interface OnRegionSelectedListener {
        void onRegionSelected(Region province, Region city);
    }
    
    /**
     * provinces and allCities must line up index for index. setDefaultSelection reads the first
     * entries, so both lists, and the chosen province's city list, need at least one element.
     */
    public RegionPickerDialog(Context context, List<Region> provinces, 
                             List<List<Region>> allCities, Region defaultProvince, 
                             Region defaultCity, OnRegionSelectedListener listener) {
        super(context);
        this.context = context;
        this.provinces = provinces;
        this.allCities = allCities;
        this.selectedProvince = defaultProvince;
        this.selectedCity = defaultCity;
        this.listener = listener;
        
        // initDialog runs first because findViewById in initViews can only find views after
        // setContentView has inflated the layout.
        initDialog();
        initViews();
        setupWheelViews();
        setupListeners();
        setDefaultSelection();
    }
    
    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_region_picker);
        
        // Set dialog window properties
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Bottom gravity and full width dock the dialog to the screen's lower edge, and the
            // transparent window background lets the layout's own drawable show.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.PickerDialogAnimation;
            window.setAttributes(params);
        }
        
        // Back press or an outside tap closes the dialog without calling the listener, the same as
        // the cancel button.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    private void initViews() {
        wheelProvince = findViewById(R.id.wheel_province);
        wheelCity = findViewById(R.id.wheel_city);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
    }
    
    /**
     * Both wheels get identical styling. The colors are ARGB ints, and cyclic is off so scrolling
     * stops at the first and last items.
     */
    private void setupWheelViews() {
        // Configure province wheel view
        wheelProvince.setCyclic(false);
        wheelProvince.setDividerColor(0xFFDDDDDD);
        wheelProvince.setDividerType(WheelView.DividerType.WRAP);
        wheelProvince.setTextColorCenter(0xFF333333);
        wheelProvince.setTextColorOut(0xFFAAAAAA);
        wheelProvince.setTextSize(20);
        
        // Configure city wheel view
        wheelCity.setCyclic(false);
        wheelCity.setDividerColor(0xFFDDDDDD);
        wheelCity.setDividerType(WheelView.DividerType.WRAP);
        wheelCity.setTextColorCenter(0xFF333333);
        wheelCity.setTextColorOut(0xFFAAAAAA);
        wheelCity.setTextSize(20);
        
        // Set province data
        wheelProvince.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return provinces.size();
            }
            
            @Override
            public Object getItem(int index) {
                // The wheel displays region names, while the selection is tracked by index into
                // provinces.
                return provinces.get(index).getRegionName();
            }
            
            @Override
            public int indexOf(Object o) {
                return provinces.indexOf(o);
            }
        });
        
        // Set default city data
        updateCityWheel(0);
    }
    
    /**
     * Gives the city wheel a new adapter over the cities at provinceIndex; an out-of-range index
     * leaves the current adapter in place. indexOf matches by name and returns the first city with
     * that name, or -1.
     */
    private void updateCityWheel(int provinceIndex) {
        if (provinceIndex >= 0 && provinceIndex < allCities.size()) {
            final List<Region> cities = allCities.get(provinceIndex);
            wheelCity.setAdapter(new WheelAdapter() {
                @Override
                public int getItemsCount() {
                    return cities.size();
                }
                
                @Override
                public Object getItem(int index) {
                    return cities.get(index).getRegionName();
                }
                
                @Override
                public int indexOf(Object o) {
                    for (int i = 0; i < cities.size(); i++) {
                        if (cities.get(i).getRegionName().equals(o)) {
                            return i;
                        }
                    }
                    return -1;
                }
            });
        }
    }
    
    private void setupListeners() {
        // Province wheel selection listener
        wheelProvince.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Changing province rebuilds the city wheel, scrolls it back to the top and sets
                // selectedCity to the new province's first city, so the stored city belongs to the
                // chosen province.
                selectedProvince = provinces.get(index);
                updateCityWheel(index);
                // Reset city wheel to first item
                wheelCity.setCurrentItem(0);
                // Update selected city to first city in new province
                selectedCity = allCities.get(index).get(0);
            }
        });
        
        // City wheel selection listener
        wheelCity.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The province is taken from the province wheel's current position rather than
                // from selectedProvince, and indices outside the current city list are ignored.
                int provincePosition = wheelProvince.getCurrentItem();
                if (provincePosition >= 0 && provincePosition < allCities.size()) {
                    List<Region> cities = allCities.get(provincePosition);
                    if (index >= 0 && index < cities.size()) {
                        selectedCity = cities.get(index);
                    }
                }
            }
        });
        
        // Cancel button
        btnCancel.setOnClickListener(v -> dismiss());
        
        // Confirm button
        btnConfirm.setOnClickListener(v -> {
            // The listener gets the stored pair before the dialog closes.
            if (listener != null) {
                listener.onRegionSelected(selectedProvince, selectedCity);
            }
            dismiss();
        });
    }
    
    /**
     * Defaults are matched by region id, not by object identity, so the caller can pass separately
     * built Region objects. A city missing from the province, or no default city at all, falls
     * back to the province's first city. Example: a default province with id 12 at index 1 and
     * city 1203 at index 2 move the wheels to 1 and 2.
     */
    private void setDefaultSelection() {
        if (selectedProvince != null) {
            int provinceIndex = findProvinceIndex(selectedProvince.getRegionId());
            if (provinceIndex >= 0) {
                wheelProvince.setCurrentItem(provinceIndex);
                updateCityWheel(provinceIndex); // setCurrentItem 不回调监听，城市轮要跟着换
                
                if (selectedCity != null) {
                    int cityIndex = findCityIndex(provinceIndex, selectedCity.getRegionId());
                    if (cityIndex >= 0) {
                        wheelCity.setCurrentItem(cityIndex);
                    } else {
                        // If no matching city, select first city of the province
                        selectedCity = allCities.get(provinceIndex).get(0);
                    }
                } else {
                    // If no default city, select first city of the province
                    selectedCity = allCities.get(provinceIndex).get(0);
                }
            }
        } else {
            // If no default selection, select first province and first city
            selectedProvince = provinces.get(0);
            selectedCity = allCities.get(0).get(0);
        }
    }
    
    /**
     * Linear search that returns the first province with this id, or -1.
     */
    private int findProvinceIndex(int regionId) {
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getRegionId() == regionId) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns -1 both for an out-of-range province index and when no city in that province has the
     * id.
     */
    private int findCityIndex(int provinceIndex, int cityRegionId) {
        if (provinceIndex >= 0 && provinceIndex < allCities.size()) {
            List<Region> cities = allCities.get(provinceIndex);
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getRegionId() == cityRegionId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
