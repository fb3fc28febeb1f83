package com.garlalin.crm.aplfine;

import com.garlalin.crm.view.Employee;
import java.util.Date;

public class AplfineCondition {
	private String applyerId;
	private Employee em;
	private String endDateHQL;
	private String fineNumber;
	private String id;
	private Date startDate;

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

	public String getEndDateHQL() {
		return endDateHQL;
	}

	public void setEndDateHQL(String endDateHQL) {
		this.endDateHQL = endDateHQL;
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
}
