package com.obvazo.lab.model.config;

import java.util.List;

/**
 * 装修页导航菜单
 */
public class MenuConfig {

    private List<MenuItem> list;

    public List<MenuItem> getList() {
        return list;
    }

    public static class MenuItem {

        private String img;
        /**
         * info[0].value is the label, info[1].value the route link.
         */
        private List<Info> info;

        public String getImg() {
            return img;
        }

        public List<Info> getInfo() {
            return info;
        }

        public static class Info {

            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}
