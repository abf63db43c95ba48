/*
 * Read-only trio of strings with Lombok getters and no setters.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;

@Getter
public class UserBdRise {

    private String amt;
    private String capaName;
    private String cond;
}
