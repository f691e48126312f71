/*
 * Holds one coupon as String fields, each set one at a time. A field that is never set stays null.
 * The class offers setters only, so nothing in it reads the values back or checks how they relate,
 * such as whether startTime comes before endTime.
 */
package com.galsatra.licai.model;

/**
 * A coupon (M016, T010).
 */
public class Ticket {
    private String tckId;
    private String status;
    /**
     * Stored exactly as received; it is not parsed into a number here.
     */
    private String rate;
    private String profitPeriod;
    private String startTime;
    private String endTime;
    private String expireDate;
    private String activityChannel;
    private String prodName;
    private String coming;

    public void setTckId(String tckId) {
        this.tckId = tckId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setProfitPeriod(String profitPeriod) {
        this.profitPeriod = profitPeriod;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setActivityChannel(String activityChannel) {
        this.activityChannel = activityChannel;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setComing(String coming) {
        this.coming = coming;
    }
}
