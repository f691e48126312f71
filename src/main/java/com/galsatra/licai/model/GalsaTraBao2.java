/*
 * Serializable holder of annual and extra rates, historic totals of profit, user count and
 * invested amount, account and new-user flags, an active investment count and an expected profit.
 * All are strings kept as given by plain getters and setters.
 */
package com.galsatra.licai.model;

import java.io.Serializable;

public class GalsaTraBao2 implements Serializable {
	/**
	 * An explicit version keeps serialized instances compatible for as long as it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String expectProfit;

	public String getExpectProfit() {
		return expectProfit;
	}

	public void setExpectProfit(String expectProfit) {
		this.expectProfit = expectProfit;
	}

	/**
	 * 年间收益
	 */
	private String annualRate;
	/**
	 * 余额收益
	 */
	private String extraRate;
	/**
	 * 统计历史货币收益
	 */
	private String allProfit;
	/**
	 * 统计历史结币用户数
	 */
	private String allRegCount;
	/**
	 * 统计历史结币的投资总额
	 */
	private String allInvestAmt;
	/**
	 * 用户账户是否开通
	 */
	private String userAmtFlag;
	/**
	 * 是否为新用户
	 */
	private String newFlag;
	/**
	 * 活动期间累计的投资次数
	 */
	private String activeInvestCount;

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

	public String getAllProfit() {
		return allProfit;
	}

	public void setAllProfit(String allProfit) {
		this.allProfit = allProfit;
	}

	public String getAllRegCount() {
		return allRegCount;
	}

	public void setAllRegCount(String allRegCount) {
		this.allRegCount = allRegCount;
	}

	public String getAllInvestAmt() {
		return allInvestAmt;
	}

	public void setAllInvestAmt(String allInvestAmt) {
		this.allInvestAmt = allInvestAmt;
	}

	/**
	 * Both flags are stored as plain strings; this class gives their values no meaning.
	 */
	public String getUserAmtFlag() {
		return userAmtFlag;
	}

	public void setUserAmtFlag(String userAmtFlag) {
		this.userAmtFlag = userAmtFlag;
	}

	public String getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(String newFlag) {
		this.newFlag = newFlag;
	}

	public String getActiveInvestCount() {
		return activeInvestCount;
	}

	public void setActiveInvestCount(String activeInvestCount) {
		this.activeInvestCount = activeInvestCount;
	}

}
