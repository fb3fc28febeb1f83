/*
 * Carries the request log query filters and paging values as plain properties, with no checks or
 * defaults.
 */
package com.garlalin.crm.log;

/**
 * Query of the request log.
 */
public class LogCondition {

	/**
	 * isError is a String, not a boolean, so the values it may take are set by whatever reads it.
	 */
	private String isError;
	private String loginName;
	private String model;
	/**
	 * pageno and rowsize are Integer, so an absent page stays null rather than 0.
	 */
	private Integer pageno;
	private Integer rowsize;

	public String getIsError() {
		return isError;
	}

	public void setIsError(String isError) {
		this.isError = isError;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}
}
