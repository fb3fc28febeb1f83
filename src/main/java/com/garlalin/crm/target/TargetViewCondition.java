/*
 * Adds the target view filters to those of BaseCondition: byType, employee, supplier, year, type,
 * channel, big area and area ids, product type and subtype, object type and id, and customer and
 * seller names. Every one is a String stored as set, so the year is text here, unlike the Long
 * year of TargetDataeCondition.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.base.BaseCondition;

/**
 * The condition of the target view.
 */
public class TargetViewCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	/**
	 * byType and type are separate fields; setting one leaves the other untouched.
	 */
	private String byType;
	private String employeeId;
	private String supplierId;
	private String year;
	private String type;
	private String channelId;
	private String bigareaId;
	private String areaId;
	/**
	 * Product type and subtype are independent values; nothing here checks that the subtype
	 * belongs to the type.
	 */
	private String productType;
	private String productSubType;
	/**
	 * objectType and objectId are kept apart, with no check that they are set together.
	 */
	private String objectType;
	private String objectId;
	private String customerName;
	private String sellerName;

	public String getByType() {
		return byType;
	}

	public void setByType(String byType) {
		this.byType = byType;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getBigareaId() {
		return bigareaId;
	}

	public void setBigareaId(String bigareaId) {
		this.bigareaId = bigareaId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductSubType() {
		return productSubType;
	}

	public void setProductSubType(String productSubType) {
		this.productSubType = productSubType;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
}
