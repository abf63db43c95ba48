/*
 * Holds nine config fields with no constructor or accessors declared, so each starts null; times
 * and status are kept as strings.
 */
package com.obvazo.lab.entity.response.config;

public class ColorConfigResponse {

    private String createTime;
    private Integer formId;
    private String formName;
    private Integer id;
    private String name;
    private String status;
    private String title;
    private String updateTime;
    private String value;
}
