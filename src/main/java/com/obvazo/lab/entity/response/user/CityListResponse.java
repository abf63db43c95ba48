/*
 * One region row; RegionAdapter shows regionName and hands back the row when tapped.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 省市区列表项
 */
@Getter
@Setter
public class CityListResponse {

    private Integer regionId;
    private String regionName;
}
