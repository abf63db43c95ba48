/*
 * Mutable holder of string point amounts by category plus a total, with Lombok accessors.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FlowIncomeSumResponse {

    private String buyPoints;
    private String changePoints;
    private String luckyPoints;
    private String ticketPoints;
    private String total;
}
