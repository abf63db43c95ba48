package com.obvazo.lab.model.config;

/**
 * 组件间距
 */
public class MbConfig {

    private int val;

    public int getVal() {
        return val;
    }
}
