/*
 * One page of points records, held as a list with Lombok getter and setter.
 */
package com.obvazo.lab.entity.response.user;

import com.obvazo.lab.model.user.Integral;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 积分流水（分页）
 */
@Getter
@Setter
public class IntegralListResponse {

    private List<Integral> list;
}
