package com.obvazo.lab.model.user;

import java.util.List;

/**
 * 省市
 */
public class Region {

    /**
     * Filled on this side for provinces.
     */
    private List<Region> children;
    private int parentId;
    private int regionId;
    private String regionName;
    /**
     * 1 province, 2 city
     */
    private int regionType;

    public List<Region> getChildren() {
        return children;
    }

    public void setChildren(List<Region> children) {
        this.children = children;
    }

    public int getParentId() {
        return parentId;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getRegionType() {
        return regionType;
    }
}
