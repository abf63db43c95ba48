/*
 * Holds the category and product id for adding a collection entry; both are set once by the
 * constructor and never changed here.
 */
package com.obvazo.lab.entity.request;

public class AddCollectionRequest {

    private Integer category;
    private Integer productId;

    /**
     * @param category 收藏类型
     * @param productId 商品id
     */
    public AddCollectionRequest(Integer category, Integer productId) {
        this.category = category;
        this.productId = productId;
    }
}
