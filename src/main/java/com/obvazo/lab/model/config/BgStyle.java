package com.obvazo.lab.model.config;

/**
 * 背景样式; no field is read.
 */
public class BgStyle {
}
