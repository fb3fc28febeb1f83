/*
 * Adds an application number, a year and a date range to the fields inherited from BaseCondition.
 */
package com.garlalin.crm.predictApply;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the annual forecast list.
 */
public class AnnualPredictCondition extends BaseCondition {

	/**
	 * A fixed serialVersionUID keeps the serialized version the same across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	private String applyNo;
	/**
	 * year is a String apart from startDate and endDate; nothing here keeps the year and the range
	 * consistent.
	 */
	private String year;
	private Date startDate;
	private Date endDate;

	public String getApplyNo() {
		return applyNo;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
