/*
 * Login result fields exposed through Lombok getters, with no setters.
 */
package com.obvazo.lab.entity.response.user;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public class LoginMobileCaptchaResponse {
    private String account;
    private String avatar;
    private Integer id;
    @Getter(AccessLevel.NONE)
    private Boolean isNew;
    private String key;
    private String nickName;
    private String phone;
    private String token;
    private String type;

    /**
     * Hand-written accessor for isNew, whose generated getter is suppressed above, under the name
     * getNew.
     */
    public Boolean getNew() {
        return isNew;
    }
}
