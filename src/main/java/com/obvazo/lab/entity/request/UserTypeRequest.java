/*
 * Wraps a single userType string, set only by the constructor.
 */
package com.obvazo.lab.entity.request;

public class UserTypeRequest {

    private String userType;

    public UserTypeRequest(String userType) {
        this.userType = userType;
    }
}
