/*
 * Holds one match of a sales person to a customer, with each kept as copied text by id, number or
 * name, along with the person's level and superior. Nothing here checks the values or links
 * records to one another.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A sales person matched to a customer, with the person's superior and level in the sales line.
 */
public class CustomerMatchPerson extends BaseEntity {

	private String id;
	private String personNo;
	private String personName;
	/**
	 * The level is free text, not a number, so this class defines no order among levels.
	 */
	private String level;
	private String orgId;
	private String customerId;
	private String customerNo;
	private String customerName;
	/**
	 * Holds the superior by number only, not as an object, so going up the sales line means
	 * finding the record whose personNo equals this value.
	 */
	private String parentNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonNo() {
		return personNo;
	}

	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getParentNo() {
		return parentNo;
	}

	public void setParentNo(String parentNo) {
		this.parentNo = parentNo;
	}
}
