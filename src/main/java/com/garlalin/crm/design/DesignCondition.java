/*
 * Carries the five filters of the design applications list as plain string fields with getters and
 * setters. Nothing here checks, trims or defaults a value, so each filter stays null until its
 * setter is called, and the state is free text with no fixed set of values in this class.
 */
package com.garlalin.crm.design;

/**
 * Condition of the design applications list: the applicant, state, area, company and code.
 */
public class DesignCondition {

	private String applyerId;
	private String state;
	private String area;
	private String company;
	private String codeNo;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(String codeNo) {
		this.codeNo = codeNo;
	}
}
