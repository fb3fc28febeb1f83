/*
 * Records one operation on a customer: the customer by id and name, the kind of operation, its
 * content and its date, as plain fields with getters and setters.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A log entry of an operation on a customer.
 */
public class CustomerOperator extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String customerId;
	/**
	 * Stored as text beside customerId rather than looked up through it.
	 */
	private String customerName;
	private String optContent;
	/**
	 * This is a field of its own, separate from the creation time that BaseEntity holds through
	 * setCreateDt, and nothing here sets one from the other.
	 */
	private Date optDate;
	private String optType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getOptContent() {
		return optContent;
	}

	public void setOptContent(String optContent) {
		this.optContent = optContent;
	}

	public Date getOptDate() {
		return optDate;
	}

	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}
}
