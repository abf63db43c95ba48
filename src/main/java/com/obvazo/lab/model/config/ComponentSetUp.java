/*
 * Pairs a component's cname text with an int tabVal; tabVal is primitive, so it reads 0 until set.
 */
package com.obvazo.lab.model.config;

public class ComponentSetUp {

    private String cname;
    private int tabVal;

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getTabVal() {
        return tabVal;
    }

    public void setTabVal(int tabVal) {
        this.tabVal = tabVal;
    }
}
