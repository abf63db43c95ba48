/*
 * Wraps the version update info; getData returns null when none was parsed.
 */
package com.obvazo.lab.entity.response.config;

import com.obvazo.lab.model.config.UpdateInfo;

/**
 * 版本更新
 */
public class UpdateResponse {

    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }
}
