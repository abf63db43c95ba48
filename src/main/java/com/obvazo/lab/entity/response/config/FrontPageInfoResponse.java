package com.obvazo.lab.entity.response.config;

import com.obvazo.lab.model.config.ComponentConfig;

import java.util.Map;

/**
 * 自定义页面
 */
public class FrontPageInfoResponse {

    private String title;

    /**
     * One component per key; the page orders them by key.
     */
    private Map<String, ComponentConfig> value;

    public String getTitle() {
        return title;
    }

    public Map<String, ComponentConfig> getValue() {
        return value;
    }
}
