/*
 * Mutable holder of per-status order counts, each an Integer with a Lombok getter and setter, so
 * any count may be null.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderNumResponse {

    private Integer awaitPayCount;

    private Integer awaitReplyCount;

    private Integer awaitShippedCount;

    private Integer completedCount;

    private Integer receiptCount;

    private Integer refundCount;

    private Integer verificationCount;
}
