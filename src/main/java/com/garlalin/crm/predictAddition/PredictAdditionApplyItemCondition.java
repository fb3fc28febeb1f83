/*
 * Adds config, application and region ids and the acting employee to the fields inherited from
 * BaseCondition.
 */
package com.garlalin.crm.predictAddition;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.view.Employee;

/**
 * The condition of the items of an additional forecast application.
 */
public class PredictAdditionApplyItemCondition extends BaseCondition {

	/**
	 * A fixed serialVersionUID keeps the serialized version the same across recompiles; change it
	 * only to reject older serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	private String configId;
	private String applyId;
	private String regionId;
	/**
	 * employee holds the whole Employee object, not an id, and getEmployee returns that same
	 * reference.
	 */
	private Employee employee;

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}
}
