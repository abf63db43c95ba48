/*
 * Holds titles, an isShow int, a multiple flag and a loosely typed activeValue that
 * getActiveValueAsInt turns into an Integer or null.
 */
package com.obvazo.lab.model.config;

import java.util.List;

public class ShowLimitTemp {

    private String tabTitle;
    /**
     * Typed Object so it can hold a number, a string or a list; setActiveValue stores only boxed
     * Integers, so the other shapes appear only if the field is filled some other way.
     */
    private Object activeValue;
    private boolean isMultiple;
    private String title;
    private int isShow;

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }


    // activeValue may be a number, a numeric string or a list; a list yields its first number
    public Integer getActiveValueAsInt() {
        if (activeValue == null) return null;

        if (activeValue instanceof Number) {
            // intValue truncates, so 3.7 gives 3, and a Long outside int range keeps only its low
            // 32 bits.
            return ((Number) activeValue).intValue();
        }

        if (activeValue instanceof String) {
            String value = (String) activeValue;
            if (value.isEmpty()) return null;
            try {
                // Text such as "1.5" or " 7" fails parseInt and yields null instead of an
                // exception.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (activeValue instanceof List) {
            List<?> list = (List<?>) activeValue;
            if (list.isEmpty()) return null;
            Object first = list.get(0);
            // A first element that is a String, such as "3", is not parsed and falls through to
            // null.
            if (first instanceof Number) {
                return ((Number) first).intValue();
            }
        }

        return null;
    }
    public void setActiveValue(int value){
        this.activeValue = value;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
