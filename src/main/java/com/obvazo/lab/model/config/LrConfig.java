package com.obvazo.lab.model.config;

/**
 * 左右边距
 */
public class LrConfig {

    private int val;

    public int getVal() {
        return val;
    }
}
