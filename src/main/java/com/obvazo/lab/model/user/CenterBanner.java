package com.obvazo.lab.model.user;

/**
 * 个人中心轮播图
 */
public class CenterBanner {

    private String pic;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
