package com.obvazo.lab.model.config;

/**
 * 背景颜色; no field is read.
 */
public class BgColor {
}
