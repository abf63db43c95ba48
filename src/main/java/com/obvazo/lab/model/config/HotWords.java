package com.obvazo.lab.model.config;

/**
 * 热词搜索; only its presence is checked.
 */
public class HotWords {
}
