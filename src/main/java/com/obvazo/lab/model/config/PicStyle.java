package com.obvazo.lab.model.config;

import java.util.List;

/**
 * 图片组件
 */
public class PicStyle {

    private List<Pic> picList;

    public List<Pic> getPicList() {
        return picList;
    }

    public static class Pic {

        private String image;
        private String link;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
