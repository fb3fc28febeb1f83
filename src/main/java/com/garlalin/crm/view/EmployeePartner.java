package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A partner that a person may act for: one row per person and partner. The organisation's own
 * partner has the organisation's id.
 */
public class EmployeePartner implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String personId;
	private String no;
	private String name;
	private String type;
	/**
	 * organizationid is the id that isOrg compares against; organization is a separate text field
	 * and plays no part in that test.
	 */
	private String organizationid;
	private String organization;
	private String parPartnerId;

	/**
	 * True when this partner is the organisation itself, so the person is the organisation's own
	 * staff rather than a dealer's.
	 */
	public boolean isOrg() {
		// The test is case-sensitive. A null id is never the organisation, and a null
		// organizationid gives false for any non-null id.
		return id != null && id.equals(organizationid);
	}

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

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrganizationid() {
		return organizationid;
	}

	public void setOrganizationid(String organizationid) {
		this.organizationid = organizationid;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getParPartnerId() {
		return parPartnerId;
	}

	public void setParPartnerId(String parPartnerId) {
		this.parPartnerId = parPartnerId;
	}
}
