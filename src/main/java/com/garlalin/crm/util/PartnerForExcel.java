/*
 * Holds one partner record for the import as separately set fields. The class checks nothing and
 * links nothing, so a row's parent is only the string in parentPartnerId, matched by value against
 * another row's id, and any tree must be rebuilt outside it.
 */
package com.garlalin.crm.util;

/**
 * A partner as the import reads it, with its level in the partner tree.
 */
public class PartnerForExcel {

	/**
	 * Integer, not int, so an unset cengji stays null rather than becoming 0.
	 */
	private Integer cengji;
	private String id;
	private String parentPartnerId;
	private String name;
	private String smName;
	private String smPhone;
	private String no;

	public Integer getCengji() {
		return cengji;
	}

	public void setCengji(Integer cengji) {
		this.cengji = cengji;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentPartnerId() {
		return parentPartnerId;
	}

	public void setParentPartnerId(String parentPartnerId) {
		this.parentPartnerId = parentPartnerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmName() {
		return smName;
	}

	public void setSmName(String smName) {
		this.smName = smName;
	}

	public String getSmPhone() {
		return smPhone;
	}

	public void setSmPhone(String smPhone) {
		this.smPhone = smPhone;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
