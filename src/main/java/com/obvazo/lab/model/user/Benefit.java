/*
 * Read-only model of a record holding amounts, times, status and product data, with a nested list
 * of Item amounts and one UserInfo for the owning account. There are no setters or constructors,
 * so fields only get values by reflection, as a JSON converter does, and each getter returns the
 * stored reference as is.
 */
package com.obvazo.lab.model.user;

import java.util.List;

public class Benefit {
    private String account;
    private String clearingTime;
    /**
     * Amounts such as commAmt and sendAmt are held as text, so any sum or comparison must parse
     * them first; an absent value stays null.
     */
    private String commAmt;
    private String commName;
    private String createTime;
    private String description;
    private String externalNo;
    private String gmtCreated;
    private Integer id;
    private Boolean isRefund;
    /**
     * Stays null when the source had no items, so callers that iterate it need a null check.
     */
    private List<Item> items;
    private String nianName;
    /**
     * Elements are untyped Object, so whoever reads an entry decides its shape and must cast it.
     */
    private List<Object> productList;
    private String productName;
    private String remark;
    private String returnTime;
    private String sendAmt;
    private String status;
    private String teamName;
    private Integer uid;
    private String uniqueNo;
    private UserInfo userInfo;
    private Integer version;

    public String getAccount() {
        return account;
    }

    public String getClearingTime() {
        return clearingTime;
    }

    public String getCommAmt() {
        return commAmt;
    }

    public String getCommName() {
        return commName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExternalNo() {
        return externalNo;
    }

    public String getGmtCreated() {
        return gmtCreated;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The getter drops the is prefix of isRefund, so bean-style tools see a property named refund;
     * the Boolean may be null as well as true or false.
     */
    public Boolean getRefund() {
        return isRefund;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getNianName() {
        return nianName;
    }

    public List<Object> getProductList() {
        return productList;
    }

    public String getProductName() {
        return productName;
    }

    public String getRemark() {
        return remark;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public String getSendAmt() {
        return sendAmt;
    }

    public String getStatus() {
        return status;
    }

    public String getTeamName() {
        return teamName;
    }

    public Integer getUid() {
        return uid;
    }

    public String getUniqueNo() {
        return uniqueNo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * One entry of the items list, pairing an amount kept as text with a wallet name and an
     * Integer wallet type.
     */
    public static class Item {
        private String amt;
        private String name;
        private String walletName;
        private Integer walletType;

        public String getAmt() {
            return amt;
        }

        public String getName() {
            return name;
        }

        public String getWalletName() {
            return walletName;
        }

        public Integer getWalletType() {
            return walletType;
        }
    }

    /**
     * Account details carried inside the record: two id and name pairs (capaId with capaName,
     * capaXsId with capaXsName) plus the account and username.
     */
    public static class UserInfo {
        private String account;
        private Integer capaId;
        private String capaName;
        private Integer capaXsId;
        private String capaXsName;
        private String username;

        public String getAccount() {
            return account;
        }

        public Integer getCapaId() {
            return capaId;
        }

        public String getCapaName() {
            return capaName;
        }

        public Integer getCapaXsId() {
            return capaXsId;
        }

        public String getCapaXsName() {
            return capaXsName;
        }

        public String getUsername() {
            return username;
        }
    }
}
