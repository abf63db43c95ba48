package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 连连信息: applyId names the user's account application, sent back to /api/front/lianlian/apply.
 */
@Getter
@Setter
public class LianlianInfoResponse {

    private String applyId;
}
