/*
 * Grants one function (functionId) to a role (roleId), and range holds the control value that the
 * grant applies to.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A function granted to a role, with the range (TCBJ_ROLE_CTL_VALUE) that it controls.
 */
public class RoleF extends BaseEntity {

	private String id;
	private String roleId;
	private String functionId;
	private String range;

	/**
	 * These two setters are aliases spelled lastupdateDt and lastupdatorId. They forward to the
	 * inherited setLastUpdateDt and setLastUpdatorId, so a caller using either spelling fills the
	 * same fields.
	 */
	public void setLastupdateDt(Date lastupdateDt) {
		setLastUpdateDt(lastupdateDt);
	}

	public void setLastupdatorId(String lastupdatorId) {
		setLastUpdatorId(lastupdatorId);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
