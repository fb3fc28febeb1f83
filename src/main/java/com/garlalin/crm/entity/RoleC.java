/*
 * Links a user (userId) to a role (roleId) for the period from startDate to endDate, as a plain
 * serializable bean. No method here checks the dates against each other or against today.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's role, valid from startDate to endDate.
 */
public class RoleC extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String roleId;
	private Date endDate;
	private Date startDate;
	private String userId;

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

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
