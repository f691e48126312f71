/*
 * Serializable holder of one loan entry: ID, name, logo address, amount and status, all strings
 * kept as given by plain accessors.
 */
package com.galsatra.licai.model;

import java.io.Serializable;

public class MyProduct implements Serializable 
{

	/**
	 * With no serialVersionUID declared, the runtime derives one from the fields, so changing them
	 * breaks reading older serialized copies.
	 */
	private String idLoan;
	private String loanName;
	private String logUrl;
	private String loanAmount;
	private String status;
	
	public String getIdLoan() {
		return idLoan;
	}
	public void setIdLoan(String idLoan) {
		this.idLoan = idLoan;
	}
	public String getLoanName() {
		return loanName;
	}
	public void setLoanName(String loanName) {
		this.loanName = loanName;
	}
	
	public String getLogUrl() {
		return logUrl;
	}
	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}
	public String getLoanAmount() {
		return loanAmount;
	}
	public void setLoanAmount(String loanAmount) {
		this.loanAmount = loanAmount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
