package com.garlalin.crm.targetmanage;

/**
 * Condition of the target management list: the target managed and its type.
 */
public class TargetManageCondition {

	/**
	 * Both fields are bound by Spring from request parameters of the list page and stay null when
	 * absent.
	 */
	private String managetTarget;
	private String targetType;

	public String getManagetTarget() {
		return managetTarget;
	}

	public void setManagetTarget(String managetTarget) {
		this.managetTarget = managetTarget;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
}
