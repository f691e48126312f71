/*
 * Serializable holder for one bank: its ID and name, its daily and single-transaction limits (each
 * as a raw value and a description), and a logo address. Every value is a string with a plain
 * getter and setter and no checks or conversion.
 */
package com.galsatra.licai.model;

import java.io.Serializable;

/**
 * 
 * <p>描述:银行信息类 </p>
 * 
 */
public class BankSupport implements Serializable 
{
	/**
	 * A fixed version keeps serialized instances readable across compatible class changes;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -376750198222215199L;
	/**
	 * 银行ID
	 */
	private String bankId;
	/**
	 * 银行名称
	 */
	private String bankName;
	/**
	 * 日限额
	 */
	private String dailyLimitAmt;
	/**
	 * 日限额描述
	 */
	private String dailyLimitAmtDesc;
	/**
	 * 单笔限额
	 */
	private String oneLimitAmt;
	/**
	 * 单笔限额描述
	 */
	private String oneLimitAmtDesc;
	/**
	 * 银行logo
	 */
	private String logoUrl;
	
	/**
	 * 构造方法
	 */
	public BankSupport() 
	{
		// Leaves every field null until its setter is called.
		super();
	}

	/**
	 * 构造方法
	 */
	public BankSupport(String bankId, String bankName, String logoUrl) 
	{
		super();
		// Fills only ID, name and logo; both limits and their descriptions stay null until set.
		this.bankId = bankId;
		this.bankName = bankName;
		this.logoUrl = logoUrl;
	}

	/**
	 * @return the bankId
	 */
	public String getBankId() {
		return bankId;
	}

	/**
	 * @param bankId the bankId to set
	 */
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	/**
	 * @return the bankName
	 */
	public String getBankName() {
		return bankName;
	}

	/**
	 * @param bankName the bankName to set
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * @return the dailyLimitAmt
	 */
	public String getDailyLimitAmt() {
		return dailyLimitAmt;
	}

	/**
	 * @param dailyLimitAmt the dailyLimitAmt to set
	 */
	public void setDailyLimitAmt(String dailyLimitAmt) {
		this.dailyLimitAmt = dailyLimitAmt;
	}

	/**
	 * @return the dailyLimitAmtDesc
	 */
	public String getDailyLimitAmtDesc() {
		return dailyLimitAmtDesc;
	}

	/**
	 * @param dailyLimitAmtDesc the dailyLimitAmtDesc to set
	 */
	public void setDailyLimitAmtDesc(String dailyLimitAmtDesc) {
		this.dailyLimitAmtDesc = dailyLimitAmtDesc;
	}

	/**
	 * @return the oneLimitAmt
	 */
	public String getOneLimitAmt() {
		return oneLimitAmt;
	}

	/**
	 * @param oneLimitAmt the oneLimitAmt to set
	 */
	public void setOneLimitAmt(String oneLimitAmt) {
		this.oneLimitAmt = oneLimitAmt;
	}

	/**
	 * @return the oneLimitAmtDesc
	 */
	public String getOneLimitAmtDesc() {
		return oneLimitAmtDesc;
	}

	/**
	 * @param oneLimitAmtDesc the oneLimitAmtDesc to set
	 */
	public void setOneLimitAmtDesc(String oneLimitAmtDesc) {
		this.oneLimitAmtDesc = oneLimitAmtDesc;
	}

	/**
	 * @return the logoUrl
	 */
	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * @param logoUrl the logoUrl to set
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
