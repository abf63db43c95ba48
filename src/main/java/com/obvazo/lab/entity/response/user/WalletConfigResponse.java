package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 钱包配置: the wallet's name and whether it may be transferred or withdrawn. The flags are
 * Boolean wrappers, so an unset flag reads as null rather than false.
 */
@Getter
@Setter
public class WalletConfigResponse {

    private String name;
    private Boolean canTransfer;
    private Boolean canWithdraw;
}
