/*
 * Feeds RegionManager's shared instance a flat region list parsed with Gson and checks the
 * province and city tree built from it.
 */
package com.obvazo.lab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.model.user.Region;

import org.junit.Test;

import java.util.List;

public class RegionManagerTest {

    /**
     * The anonymous TypeToken subclass keeps the List<Region> element type for Gson.
     */
    private static List<Region> regions(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Region>>() {}.getType());
    }

    @Test
    public void citiesGoUnderTheirProvincesInOrder() {
        RegionManager manager = RegionManager.getInstance();
        // The list comes out of order: city 201 appears before its province. A type-3 district and
        // a city whose parentId 77 matches no province are also included.
        manager.processRegions(regions("["
                + "{\"regionId\":201,\"regionName\":\"广州市\",\"regionType\":2,\"parentId\":2},"
                + "{\"regionId\":1,\"regionName\":\"北京市\",\"regionType\":1,\"parentId\":0},"
                + "{\"regionId\":2,\"regionName\":\"广东省\",\"regionType\":1,\"parentId\":0},"
                + "{\"regionId\":101,\"regionName\":\"北京市\",\"regionType\":2,\"parentId\":1},"
                + "{\"regionId\":202,\"regionName\":\"深圳市\",\"regionType\":2,\"parentId\":2},"
                + "{\"regionId\":301,\"regionName\":\"南山区\",\"regionType\":3,\"parentId\":202},"
                + "{\"regionId\":999,\"regionName\":\"无主市\",\"regionType\":2,\"parentId\":77}]"));

        // Provinces keep input order, with 北京市 at 0 and 广东省 at 1. Cities sit under their province
        // in input order.
        assertEquals(2, manager.getProvinces().size());
        assertEquals("广东省", manager.getProvinces().get(1).getRegionName());
        assertEquals(1, manager.getCitiesByProvinceIndex(0).size());
        List<Region> guangdong = manager.getCitiesByProvinceId(2);
        assertEquals("广州市", guangdong.get(0).getRegionName());
        assertEquals("深圳市", guangdong.get(1).getRegionName());
        assertEquals(2, manager.getAllCities().get(1).size());
        assertEquals("深圳市", manager.findRegionById(202).getRegionName());
        // findRegionById finds only provinces and the cities placed under one, not districts or
        // the orphan city.
        assertNull(manager.findRegionById(301));
        assertNull(manager.findRegionById(999));
        // An index past the provinces gives an empty list rather than an exception.
        assertEquals(0, manager.getCitiesByProvinceIndex(5).size());
    }
}
