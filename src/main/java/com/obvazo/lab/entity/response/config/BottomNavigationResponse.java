/*
 * Holds the bottom navigation items; with no setter or initializer, the list stays null unless the
 * parser fills it.
 */
package com.obvazo.lab.entity.response.config;

import com.obvazo.lab.model.config.BottomNavigationItem;

import java.util.List;

/**
 * 底部导航
 */
public class BottomNavigationResponse {

    private List<BottomNavigationItem> bottomNavigationList;

    public List<BottomNavigationItem> getBottomNavigationList() {
        return bottomNavigationList;
    }
}
