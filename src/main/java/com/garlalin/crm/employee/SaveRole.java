package com.garlalin.crm.employee;

/**
 * The role of a user, as the role form posts it.
 */
public class SaveRole {

	/**
	 * These fields are plain strings as posted, and this class makes no checks on them.
	 */
	private String id;
	private String orgId;
	private String ruId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getRuId() {
		return ruId;
	}

	public void setRuId(String ruId) {
		this.ruId = ruId;
	}
}
