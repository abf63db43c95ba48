package com.obvazo.lab.model.config;

/**
 * 选项卡配置; no field is read.
 */
public class TabConfig {
}
