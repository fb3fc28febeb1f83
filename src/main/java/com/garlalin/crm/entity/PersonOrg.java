/*
 * Links a personId to a businessId under its own id: three plain strings with getters and setters,
 * and nothing checked.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A person's link to an organisation.
 */
public class PersonOrg extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String personId;
	/**
	 * Named businessId, not orgId; only the string is stored, with no lookup of what it names.
	 */
	private String businessId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
}
