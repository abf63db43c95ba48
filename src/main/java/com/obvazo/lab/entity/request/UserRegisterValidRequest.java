/*
 * Holds node, paccount, phone, raccount and username of a registration. It matches
 * PreOrderRequest.RegisterInfo, except that it has no capaId and names the mobile field phone.
 */
package com.obvazo.lab.entity.request;

public class UserRegisterValidRequest {

    private Integer node;

    private String paccount;

    private String phone;

    private String raccount;

    private String username;

    public UserRegisterValidRequest(Integer node, String paccount, String phone, String raccount, String username) {
        this.node = node;
        this.paccount = paccount;
        this.phone = phone;
        this.raccount = raccount;
        this.username = username;
    }
}
