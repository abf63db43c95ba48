/*
 * Reply to an image upload, carrying the URL of the stored file.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 上传图片返回
 */
@Getter
@Setter
public class FileResponse {

    private String url;
}
