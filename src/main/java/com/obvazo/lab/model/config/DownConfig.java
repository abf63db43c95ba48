package com.obvazo.lab.model.config;

/**
 * 下边距
 */
public class DownConfig {

    private int val;

    public int getVal() {
        return val;
    }
}
