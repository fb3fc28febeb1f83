/*
 * Describes a role: its name, description, type, showId and the organisation it belongs to through
 * organizationId. It is a plain serializable bean with no logic, so every field stays null until
 * set.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A role.
 */
public class RoleUse extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String roleDes;
	private String roleName;
	private String roleType;
	private String showId;
	/**
	 * Named organizationId here, while the other classes shown name their organisation field
	 * orgId.
	 */
	private String organizationId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleDes() {
		return roleDes;
	}

	public void setRoleDes(String roleDes) {
		this.roleDes = roleDes;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}
}
