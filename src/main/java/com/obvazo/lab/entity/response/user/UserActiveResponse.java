package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 活动信息: times are "yyyy-MM-dd HH:mm:ss" text.
 */
@Getter
@Setter
public class UserActiveResponse {

    private String endTime;
    private String monthResult;
    private String result;
    private String startTime;
}
