/*
 * Serializable holder of rates, amounts, credit lines, status and descriptive text, plus
 * investCount, remainAddRate and a rules map. Every value is a string except rules. Accessors
 * store and return fields without checks or conversion. Only the default constructor exists, so
 * callers fill an instance through setters.
 */
package com.galsatra.licai.model;

import java.io.Serializable;
import java.util.Map;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing members changes it and makes older serialized instances unreadable.
 */
public class GalsaTraBao implements Serializable 
{

	/**
	 * actRate and actDesc are separate from activityRate and activeDesc below. Each has its own
	 * accessors, and setting one leaves the other unchanged.
	 */
	private String actRate;
	private String actDesc;
	/**
	 * Starts as an empty string, so getRemainAmt gives "" rather than null until set; every other
	 * field starts null.
	 */
	private String remainAmt="";
	/**
	 * 活动收益
	 */
	private String activityRate;
	/**
	 * 活动描述
	 */
	private String activeDesc;
	/**
	 * 最小投资金额
	 */
	private String minAmt;
	/**
	 * 最大计息本金
	 */
	private String memMaxAmt;
	/**
	 * 当前年华收益
	 */
	private String annualRate;
	/**
	 * 总额度
	 */
	private String totalLines;
	/**
	 * 剩余额度
	 */
	private String remainLines;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * 描述信息
	 */
	private String description;
	
	/**
	 * 提示信息
	 */
	private String hintMsg;
	
	/**
	 * 开启时间
	 */
	private String openTime;
	
	/**
	 * 特权
	 */
	private String privilege;
	
	private String investCount;
	private String remainAddRate;
	/**
	 * The getter returns and the setter stores this same map reference, so changes made through
	 * either are seen by the holder. For the object to serialize, the stored map must itself be
	 * serializable.
	 */
	private Map<String, String> rules;

	public Map<String, String> getRules() {
		return rules;
	}

	public void setRules(Map<String, String> rules) {
		this.rules = rules;
	}

	public String getInvestCount() {
		return investCount;
	}

	public void setInvestCount(String investCount) {
		this.investCount = investCount;
	}

	public String getRemainAddRate() {
		return remainAddRate;
	}

	public void setRemainAddRate(String remainAddRate) {
		this.remainAddRate = remainAddRate;
	}

	public String getActRate() {
		return actRate;
	}

	public void setActRate(String actRate) {
		this.actRate = actRate;
	}

	public String getActDesc() {
		return actDesc;
	}

	public void setActDesc(String actDesc) {
		this.actDesc = actDesc;
	}

	public String getRemainAmt() {
		return remainAmt;
	}

	public void setRemainAmt(String remainAmt) {
		this.remainAmt = remainAmt;
	}

	public String getActivityRate() {
		return activityRate;
	}

	public void setActivityRate(String activityRate) {
		this.activityRate = activityRate;
	}

	public String getActiveDesc() {
		return activeDesc;
	}

	public void setActiveDesc(String activeDesc) {
		this.activeDesc = activeDesc;
	}

	public String getMinAmt() {
		return minAmt;
	}
	
	public void setMinAmt(String minAmt) {
		this.minAmt = minAmt;
	}
	
	public String getMemMaxAmt() {
		return memMaxAmt;
	}
	
	public void setMemMaxAmt(String memMaxAmt) {
		this.memMaxAmt = memMaxAmt;
	}

	public String getAnnualRate() {
		return annualRate;
	}

	public void setAnnualRate(String annualRate) {
		this.annualRate = annualRate;
	}

	public String getTotalLines() {
		return totalLines;
	}

	public void setTotalLines(String totalLines) {
		this.totalLines = totalLines;
	}

	public String getRemainLines() {
		return remainLines;
	}

	public void setRemainLines(String remainLines) {
		this.remainLines = remainLines;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	
	public GalsaTraBao() {
		super();
	}

	public String getHintMsg() {
		return hintMsg;
	}

	public void setHintMsg(String hintMsg) {
		this.hintMsg = hintMsg;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
	
}
