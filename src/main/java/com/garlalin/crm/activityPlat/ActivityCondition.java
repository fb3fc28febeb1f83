/*
 * Carries the filters of the activity lists (dates, activity code and theme, status, partner, name
 * and organisation) on top of the paging and states from BaseCondition. It holds two pairs of
 * dates, startDate/sDate and endDate/eDate, and each of the four has its own accessors.
 */
package com.garlalin.crm.activityPlat;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the activity lists.
 */
public class ActivityCondition extends BaseCondition {

	/**
	 * Keeps the serialised form stable, since the class is Serializable through BaseCondition.
	 */
	private static final long serialVersionUID = 1L;

	private Date startDate;
	/**
	 * Its accessors are getsDate and setsDate, so a binder that follows bean naming reads the
	 * property as sDate, which is separate from startDate.
	 */
	private Date sDate;
	private Date endDate;
	/**
	 * Named the same way as sDate, with geteDate and seteDate, and kept apart from endDate.
	 */
	private Date eDate;
	private String actCode;
	private String actTheme;
	private String status;
	private String partnerId;
	private String activityName;
	private String orgId;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getsDate() {
		return sDate;
	}

	public void setsDate(Date sDate) {
		this.sDate = sDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date geteDate() {
		return eDate;
	}

	public void seteDate(Date eDate) {
		this.eDate = eDate;
	}

	public String getActCode() {
		return actCode;
	}

	public void setActCode(String actCode) {
		this.actCode = actCode;
	}

	public String getActTheme() {
		return actTheme;
	}

	public void setActTheme(String actTheme) {
		this.actTheme = actTheme;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
