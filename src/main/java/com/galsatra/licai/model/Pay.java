/*
 * Holds one payment method as plain String fields, set one by one with no checks or parsing. A
 * caller tells the balance from a card only by comparing payType with "1"; any other value,
 * including null, counts as a card. Because it implements Serializable and every field is a
 * String, a whole Pay can be written and read back with Java serialization.
 */
package com.galsatra.licai.model;

import java.io.Serializable;

/**
 * A payment method (T013): payType "1" is the account balance, anything else a bound bank card.
 */
public class Pay implements Serializable {
    /**
     * Fixed at 1 so the stream version does not fall back to the value Java would compute from the
     * class shape; a stored Pay stops reading back only when this number differs.
     */
    private static final long serialVersionUID = 1L;

    private String payName;
    private String payType;
    private String bankId;
    private String bankcardId;
    private String payValue;
    private String flag;
    private String mobile;
    /**
     * Held as text: compare it with an amount only after parsing both, since string order differs
     * from number order ("500" sorts after "1000").
     */
    private String onceLimitAmt;
    private String onceLimitDesc;
    private String isBindOpenCity;

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankcardId() {
        return bankcardId;
    }

    public void setBankcardId(String bankcardId) {
        this.bankcardId = bankcardId;
    }

    public String getPayValue() {
        return payValue;
    }

    public void setPayValue(String payValue) {
        this.payValue = payValue;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOnceLimitAmt() {
        return onceLimitAmt;
    }

    public void setOnceLimitAmt(String onceLimitAmt) {
        this.onceLimitAmt = onceLimitAmt;
    }

    public String getOnceLimitDesc() {
        return onceLimitDesc;
    }

    public void setOnceLimitDesc(String onceLimitDesc) {
        this.onceLimitDesc = onceLimitDesc;
    }

    public String getIsBindOpenCity() {
        return isBindOpenCity;
    }

    public void setIsBindOpenCity(String isBindOpenCity) {
        this.isBindOpenCity = isBindOpenCity;
    }
}
