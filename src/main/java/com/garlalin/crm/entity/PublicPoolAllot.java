/*
 * Records one allotment entry of a public pool group. publicPoolGroupId points at the group,
 * allotId, allotName and allotType describe the allotted party, and orgId scopes the row to an
 * organisation. PublicPoolGroup holds a list of these rows as its partnerList.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * The allotment of a public pool group to a partner.
 */
public class PublicPoolAllot extends BaseEntity implements Serializable {

	/**
	 * Fixed at 1 and unchanged when fields are edited.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String allotId;
	private String allotName;
	private String allotType;
	private String orgId;
	private String publicPoolGroupId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllotId() {
		return allotId;
	}

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public String getAllotName() {
		return allotName;
	}

	public void setAllotName(String allotName) {
		this.allotName = allotName;
	}

	public String getAllotType() {
		return allotType;
	}

	public void setAllotType(String allotType) {
		this.allotType = allotType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPublicPoolGroupId() {
		return publicPoolGroupId;
	}

	public void setPublicPoolGroupId(String publicPoolGroupId) {
		this.publicPoolGroupId = publicPoolGroupId;
	}
}
