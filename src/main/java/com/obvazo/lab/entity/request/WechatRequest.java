/*
 * Holds a page and a scene string, both set only in the constructor.
 */
package com.obvazo.lab.entity.request;

public class WechatRequest {

    private String page;

    private String scene;

    public WechatRequest(String page, String scene) {
        this.page = page;
        this.scene = scene;
    }
}
