/*
 * Holds one customer together with four levels of staff assigned to it, each as a name and a
 * number, plus an organization id. All values are strings and are set and read through plain
 * accessors without checks.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A customer with the sales man and the city, area and big area managers that serve it.
 */
public class EmployeeMatchCustomer extends BaseEntity {

	/**
	 * Row key, separate from customerId and customerNo, which identify the customer.
	 */
	private String id;
	private String customerId;
	private String customerNo;
	private String customerName;
	/**
	 * Each role is a name and number pair; nothing ties a name to its number, so callers must set
	 * both together or the two can disagree.
	 */
	private String salemanName;
	private String salemanNo;
	private String cityManagerName;
	private String cityManagerNo;
	private String areaManagerName;
	private String areaManagerNo;
	private String bigAreaManagerName;
	/**
	 * Declared inside the big area manager pair but unrelated to it; its accessors sit at the end
	 * of the class.
	 */
	private String orgId;
	private String bigAreaManagerNo;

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

	public String getSalemanName() {
		return salemanName;
	}

	public void setSalemanName(String salemanName) {
		this.salemanName = salemanName;
	}

	public String getSalemanNo() {
		return salemanNo;
	}

	public void setSalemanNo(String salemanNo) {
		this.salemanNo = salemanNo;
	}

	public String getCityManagerName() {
		return cityManagerName;
	}

	public void setCityManagerName(String cityManagerName) {
		this.cityManagerName = cityManagerName;
	}

	public String getCityManagerNo() {
		return cityManagerNo;
	}

	public void setCityManagerNo(String cityManagerNo) {
		this.cityManagerNo = cityManagerNo;
	}

	public String getAreaManagerName() {
		return areaManagerName;
	}

	public void setAreaManagerName(String areaManagerName) {
		this.areaManagerName = areaManagerName;
	}

	public String getAreaManagerNo() {
		return areaManagerNo;
	}

	public void setAreaManagerNo(String areaManagerNo) {
		this.areaManagerNo = areaManagerNo;
	}

	public String getBigAreaManagerName() {
		return bigAreaManagerName;
	}

	public void setBigAreaManagerName(String bigAreaManagerName) {
		this.bigAreaManagerName = bigAreaManagerName;
	}

	public String getBigAreaManagerNo() {
		return bigAreaManagerNo;
	}

	public void setBigAreaManagerNo(String bigAreaManagerNo) {
		this.bigAreaManagerNo = bigAreaManagerNo;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
