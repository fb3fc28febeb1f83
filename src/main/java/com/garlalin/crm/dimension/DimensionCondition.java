package com.garlalin.crm.dimension;

/**
 * Condition of the dimension applications list (applicant, state, area, company, code); on an
 * edit fileId lists the attachment ids to remove, comma separated.
 */
public class DimensionCondition {

	/**
	 * Set by the list action from the logged-in employee, whatever the request sent; the list
	 * query matches it against the creator id.
	 */
	private String applyerId;
	private String state;
	private String area;
	private String company;
	private String codeNo;
	/**
	 * Empty entries are skipped when this is split, so "a,,b" removes a and b.
	 */
	private String fileId;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(String codeNo) {
		this.codeNo = codeNo;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
