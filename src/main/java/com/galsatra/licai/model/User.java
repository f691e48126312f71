/*
 * Holds the member's profile as String fields that start as "", so a getter called before any
 * setter returns "" rather than null. The setters store whatever they get, so after setName(null)
 * getName returns null again. A check such as "1".equals(getIdentitySt()) is therefore false both
 * before the profile is loaded and after a null is stored.
 */
package com.galsatra.licai.model;

/**
 * The logged-in member's profile (M002). Fields start as "" so a fresh User is safe to read.
 */
public class User {
    private String mobile = "";
    private String name = "";
    private String shortMemCode = "";
    /**
     * The full value is kept as given; the class does no masking, so whoever displays it decides
     * how much to show.
     */
    private String identityNo = "";
    private String nickName = "";
    private String headUrl = "";
    /**
     * Like bankcardSt and payPwdSt, this is a status held as text; no values are enforced here, so
     * compare with equals on a constant, never with ==.
     */
    private String identitySt = "";
    private String bankcardSt = "";
    private String payPwdSt = "";
    private String memberType = "";
    private String newFlag = "";
    private String status = "";
    /**
     * Kept as the server's text with no date parsing, so sorting or comparing dates needs a parse
     * first.
     */
    private String regTime = "";

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortMemCode() {
        return shortMemCode;
    }

    public void setShortMemCode(String shortMemCode) {
        this.shortMemCode = shortMemCode;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getIdentitySt() {
        return identitySt;
    }

    public void setIdentitySt(String identitySt) {
        this.identitySt = identitySt;
    }

    public String getBankcardSt() {
        return bankcardSt;
    }

    public void setBankcardSt(String bankcardSt) {
        this.bankcardSt = bankcardSt;
    }

    public String getPayPwdSt() {
        return payPwdSt;
    }

    public void setPayPwdSt(String payPwdSt) {
        this.payPwdSt = payPwdSt;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }
}
