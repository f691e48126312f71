/*
 * Holds one row of a transaction or earnings list, filled field by field through setters, with
 * every value kept as the String it arrived as.
 */
package com.galsatra.licai.model;

/**
 * One row of a transaction or earnings list (T007, T012).
 */
public class Order {
    private String txnTypeName;
    /**
     * Kept as text with no parsing or rounding, so any number formatting or arithmetic must happen
     * where the amount is used.
     */
    private String amt;
    private String txnType;
    private String orderTime;
    private String flag;

    public String getTxnTypeName() {
        return txnTypeName;
    }

    public void setTxnTypeName(String txnTypeName) {
        this.txnTypeName = txnTypeName;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
