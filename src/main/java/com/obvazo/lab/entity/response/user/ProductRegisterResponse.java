/*
 * List of 代注册 products with Lombok accessors; it stays null when the reply has none.
 */
package com.obvazo.lab.entity.response.user;

import com.obvazo.lab.model.user.ProductRegister;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 代注册商品列表
 */
@Getter
@Setter
public class ProductRegisterResponse {

    private List<ProductRegister> list;
}
