package com.garlalin.crm.budget;

/**
 * Condition of the budgets and budget audits lists: target, year, state, and which audits to
 * show ("dealing" for those waiting).
 */
public class BudgetCondition {

	private String target;
	/**
	 * BudgetService binds the year with Long.valueOf, so a non-empty year must be digits.
	 */
	private String year;
	private String state;
	private String auditType;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}
}
