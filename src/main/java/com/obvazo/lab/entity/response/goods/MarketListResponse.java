/*
 * One page of products; ClassifyFragment treats a null or empty list as the last page.
 */
package com.obvazo.lab.entity.response.goods;

import com.obvazo.lab.model.goods.Market;

import java.util.List;

/**
 * @Description : 商品列表返回类（分页）
 * */
public class MarketListResponse {

    private List<Market> list;

    public List<Market> getList() {
        return list;
    }
}
