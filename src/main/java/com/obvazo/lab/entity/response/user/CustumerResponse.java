/*
 * One page of the user's customers, held as a list with Lombok accessors.
 */
package com.obvazo.lab.entity.response.user;

import com.obvazo.lab.model.user.Custumer;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 我的客户（分页）
 */
@Getter
@Setter
public class CustumerResponse {

    private List<Custumer> list;
}
