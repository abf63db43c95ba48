package com.obvazo.lab.model.config;

/**
 * 上边距
 */
public class UpConfig {

    private int val;

    public int getVal() {
        return val;
    }
}
