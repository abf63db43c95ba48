/*
 * Holds one lazily created region tree for province and city pickers. initFromJson reads a JSON
 * array of regions from an asset and passes it to processRegions. processRegions keeps type-1
 * entries as provinces and attaches each type-2 entry to the province whose id equals its parent
 * id. The result is exposed in two views that share order and objects: each province's children,
 * and allCities, where list i holds the cities of province i. The lookup methods read these lists,
 * so they must run after processRegions.
 */
package com.obvazo.lab.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.model.user.Region;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegionManager {
    String TAG = "CVV";
    
    /**
     * Created on the first getInstance call; the synchronized method stops two threads from each
     * creating an instance.
     */
    private static RegionManager instance;
    private List<Region> provinces;
    private List<List<Region>> allCities;
    
    private RegionManager() {
    }
    
    public static synchronized RegionManager getInstance() {
        if (instance == null) {
            instance = new RegionManager();
        }
        return instance;
    }
    
    /**
     * Any failure, such as a missing asset or malformed JSON, is caught and printed. The lists
     * then stay as they were, which is null if nothing was loaded before.
     */
    public void initFromJson(Context context, String jsonFileName) {
        try {
            InputStream is = context.getAssets().open(jsonFileName);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Region>>() {}.getType();
            List<Region> regions = gson.fromJson(reader, listType);
            
            processRegions(regions);
            
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Two passes let cities appear before their provinces in the input. Each province gets a fresh
     * children list. Cities with no matching parent, and regions of any other type, are dropped.
     * Example: [province 11, city 1101 with parent 11, province 12] gives provinces [11, 12] and
     * allCities [[1101], []].
     */
    public void processRegions(List<Region> regions) {
        provinces = new ArrayList<>();
        allCities = new ArrayList<>();
        
        // Filter all provinces (regionType = 1)
        for (Region region : regions) {
            if (region.getRegionType() == 1) {
                region.setChildren(new ArrayList<>());
                provinces.add(region);
                allCities.add(new ArrayList<>());
            }
        }
        
        // Assign cities to their provinces (regionType = 2)
        for (Region region : regions) {
            if (region.getRegionType() == 2) {
                for (int i = 0; i < provinces.size(); i++) {
                    Region province = provinces.get(i);
                    if (region.getParentId() == province.getRegionId()) {
                        province.getChildren().add(region);
                        allCities.get(i).add(region);
                        break;
                    }
                }
            }
        }
        
    }
    
    public List<Region> getProvinces() {
        return provinces;
    }
    
    public List<List<Region>> getAllCities() {
        return allCities;
    }
    
    /**
     * Get city list by province index
     */
    public List<Region> getCitiesByProvinceIndex(int provinceIndex) {
        // An out-of-range index returns a new empty list rather than null. A valid index returns
        // the province's own children list, so changing it changes the shared data.
        if (provinceIndex >= 0 && provinceIndex < provinces.size()) {
            Region province = provinces.get(provinceIndex);
            return province.getChildren();
        }
        return new ArrayList<>();
    }
    
    /**
     * Get city list by province ID
     */
    public List<Region> getCitiesByProvinceId(int provinceId) {
        for (Region province : provinces) {
            if (province.getRegionId() == provinceId) {
                return province.getChildren();
            }
        }
        return new ArrayList<>();
    }
    
    /**
     * Find region by ID
     */
    public Region findRegionById(int regionId) {
        // Checks each province and then its cities in input order, returning the first id match,
        // or null if there is none.
        for (Region province : provinces) {
            if (province.getRegionId() == regionId) {
                return province;
            }
            for (Region city : province.getChildren()) {
                if (city.getRegionId() == regionId) {
                    return city;
                }
            }
        }
        return null;
    }
}
