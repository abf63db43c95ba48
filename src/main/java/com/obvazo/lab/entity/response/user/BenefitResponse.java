/*
 * One page of earnings records, held as a list with Lombok getter and setter.
 */
package com.obvazo.lab.entity.response.user;

import com.obvazo.lab.model.user.Benefit;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 收益明细（分页）
 */
@Getter
@Setter
public class BenefitResponse {

    private List<Benefit> list;
}
