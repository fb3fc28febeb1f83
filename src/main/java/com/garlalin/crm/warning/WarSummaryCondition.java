/*
 * Holds the strings that filter a warning's scan details, one field per criterion, with plain
 * accessors and nothing else.
 */
package com.garlalin.crm.warning;

/**
 * Condition of the scan details of a warning: the partner and employee, the customer, product,
 * batch and expiry date.
 */
public class WarSummaryCondition {

	private String partnerId;
	private String employeeId;
	private String customerNo;
	private String productNo;
	private String batchNo;
	/**
	 * The expiry date is a string, not a Date, so its format rests with whoever sets and reads it;
	 * nothing here parses it.
	 */
	private String expireDate;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
}
