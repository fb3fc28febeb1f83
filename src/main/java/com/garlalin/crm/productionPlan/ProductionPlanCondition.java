/*
 * Carries the production plan list filters, an organization id, a plan number and a start and end
 * date, beside those of BaseCondition; it stores them and checks none.
 */
package com.garlalin.crm.productionPlan;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the production plan list.
 */
public class ProductionPlanCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String orgId;
	/**
	 * Returns the stored Date itself, not a copy, so changing it through the result changes this
	 * condition.
	 */
	private Date startDate;
	private Date endDate;
	private String planNo;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public String getPlanNo() {
		return planNo;
	}

	public void setPlanNo(String planNo) {
		this.planNo = planNo;
	}
}
