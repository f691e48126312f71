/*
 * Plain data holder for one bank card. Its fields are filled one at a time through setters, and it
 * is Serializable, so a whole card can travel in an Intent and arrive on the other side as a copy.
 */
package com.galsatra.licai.model;

import java.io.Serializable;

/**
 * A bound bank card (M006, M007), also passed between the card screens as the "bankcard" extra.
 */
public class BankCard implements Serializable {
    /**
     * A fixed version id, so a serialized card still reads back when the class changes in
     * compatible ways.
     */
    private static final long serialVersionUID = 1L;

    private String idCard;
    private String bankId;
    private String bankName;
    private String cardNo;
    private String cardType;
    private String name;
    private String identityNo;
    private String mobile;
    private String openBankCityCode;
    private String defaultFlag;
    private String logoUrl;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * The number is stored exactly as given; nothing here strips the spaces that MyWatcher inserts
     * while the number is typed.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenBankCityCode() {
        return openBankCityCode;
    }

    public void setOpenBankCityCode(String openBankCityCode) {
        this.openBankCityCode = openBankCityCode;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
