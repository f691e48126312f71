/*
 * Serializable holder of one product's listing data, all strings: ID, name, logo address, rates,
 * progress, period and its description, return type, two separate status fields, remaining and
 * minimum amounts, cash-back icon and rule, invested amount, full time and return-type detail.
 * Accessors store and return fields without checks. WebViewActivity builds one with only idProduct
 * set and sends it to ProductActivity as an intent extra, so a receiver may find every other field
 * null.
 */
package com.galsatra.licai.model;

import java.io.Serializable;

public class Product implements Serializable 
{

	/**
	 * A fixed version keeps serialized copies, including those sent as intent extras, readable for
	 * as long as it is unchanged.
	 */
	private static final long serialVersionUID = -8071031857323059091L;
	private String idProduct;
	private String prodName;
	private String logUrl;
	private String annualRate;
	private String extraRate;
	private String progress;
	
	/**
	 * 投资期限
	 */
	private String period;
	
	/**
	 * 类型
	 */
	private String returnType;
	
	/**
	 * 状态
	 */
	private String prodFlag;
	
	/**
	 * 状态
	 */
	private String prodStatus;

	
	/**
	 * 期限描述
	 */
	private String periodDesc;
	
	/**
	 * 剩余额度
	 */
	private String remainAmt;
	
	/**
	 * 最小投资额度
	 */
	private String minAmt;
	
	/**
	 * 返现图标
	 */
	private String returnCashIconUrl;
	
	/**
	 * 返现规则
	 */
	private String returnCashRule;
	
	private String prodInvAmt;
	
	private String fullTime;
	
	private String returnTypeDetail;
	
	public String getReturnTypeDetail() {
		return returnTypeDetail;
	}
	public void setReturnTypeDetail(String returnTypeDetail) {
		this.returnTypeDetail = returnTypeDetail;
	}
	public String getProdInvAmt() {
		return prodInvAmt;
	}
	public void setProdInvAmt(String prodInvAmt) {
		this.prodInvAmt = prodInvAmt;
	}
	public String getFullTime() {
		return fullTime;
	}
	public void setFullTime(String fullTime) {
		this.fullTime = fullTime;
	}
	public String getReturnCashRule() {
		return returnCashRule;
	}
	public void setReturnCashRule(String returnCashRule) {
		this.returnCashRule = returnCashRule;
	}
	public String getReturnCashIconUrl() {
		return returnCashIconUrl;
	}
	public void setReturnCashIconUrl(String returnCashIconUrl) {
		this.returnCashIconUrl = returnCashIconUrl;
	}
	public String getMinAmt() {
		return minAmt;
	}
	public void setMinAmt(String minAmt) {
		this.minAmt = minAmt;
	}
	public String getRemainAmt() {
		return remainAmt;
	}
	public void setRemainAmt(String remainAmt) {
		this.remainAmt = remainAmt;
	}
	public String getPeriodDesc() {
		return periodDesc;
	}
	public void setPeriodDesc(String periodDesc) {
		this.periodDesc = periodDesc;
	}
	public String getIdProduct() {
		return idProduct;
	}
	public void setIdProduct(String idProduct) {
		this.idProduct = idProduct;
	}
	public String getProdName() {
		return prodName;
	}
	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
	public String getLogUrl() {
		return logUrl;
	}
	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}
	public String getAnnualRate() {
		return annualRate;
	}
	public void setAnnualRate(String annualRate) {
		this.annualRate = annualRate;
	}
	public String getExtraRate() {
		return extraRate;
	}
	public void setExtraRate(String extraRate) {
		this.extraRate = extraRate;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getReturnType() {
		return returnType;
	}
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
	public String getProdFlag() {
		return prodFlag;
	}
	public void setProdFlag(String prodFlag) {
		this.prodFlag = prodFlag;
	}
	public String getProdStatus() {
		return prodStatus;
	}
	public void setProdStatus(String prodStatus) {
		this.prodStatus = prodStatus;
	}
	
	
}
