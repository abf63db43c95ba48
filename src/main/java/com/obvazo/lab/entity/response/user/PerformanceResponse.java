package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 我的业绩: the two nodes' performance (node 0 = 客服1, node 1 = 客服2, as in 代注册) and their
 * total, all as display text.
 */
@Getter
@Setter
public class PerformanceResponse {

    private String onePerformance;
    private String twoPerformance;
    private String totalPerformance;
}
