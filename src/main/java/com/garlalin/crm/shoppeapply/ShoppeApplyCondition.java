package com.garlalin.crm.shoppeapply;

import java.util.Date;

/**
 * Condition of the shoppe applications list: subject, state and the dates between which the
 * application was made.
 */
public class ShoppeApplyCondition {

	private String subject;
	private String state;
	/**
	 * Both dates bound createTime by whole days and are applied independently. A null date leaves
	 * that side of the range open.
	 */
	private Date startDate;
	private Date endDate;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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
