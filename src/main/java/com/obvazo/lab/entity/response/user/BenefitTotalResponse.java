/*
 * Read-only pair of string totals, with Lombok getters and no setters.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;

@Getter
public class BenefitTotalResponse {

    private String completed;
    private String issue;
}
