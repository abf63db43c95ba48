/*
 * Holds an isShow value, a max value and a list of GoodsConfig entries; nothing here checks the
 * list's size against max.
 */
package com.obvazo.lab.model.config;

import java.util.List;

public class GoodsListConfig {

    /**
     * isShow and max are boxed Integers, so both read null when unset.
     */
    private Integer isShow;
    private Integer max;

    private List<GoodsConfig> list;

    public Integer getIsShow() {
        return isShow;
    }

    public void setIsShow(Integer isShow) {
        this.isShow = isShow;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public List<GoodsConfig> getList() {
        return list;
    }

    public void setList(List<GoodsConfig> list) {
        this.list = list;
    }


}
