/*
 * Carries the filters for fines (customer, fine number, id and a date range) together with the
 * employee making the query; getEndDateHQL gives the exclusive bound for the end date.
 */
package com.garlalin.crm.aplfine;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Query of fines.
 */
public class AplfineCondition {

	private String applyerId;
	/**
	 * Holds the whole Employee object rather than just its id.
	 */
	private Employee em;
	private String fineNumber;
	private String id;
	private Date startDate;
	private Date endDate;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	/** The day after endDate, for a "before" bound that keeps the whole last day. */
	public Date getEndDateHQL() {
		// An end date of 5 June gives 6 June, so "before 6 June" keeps all of 5 June; a null end
		// date gives null.
		return endDate == null ? null : DateUtils.getDateAfter(endDate, 1);
	}

	public String getFineNumber() {
		return fineNumber;
	}

	public void setFineNumber(String fineNumber) {
		this.fineNumber = fineNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
