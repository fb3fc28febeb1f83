/*
 * Records how one order, by orderId, was shipped: courier company, its phone and tracking number,
 * and the counts of items and packages sent, as a bean on BaseEntity with unchecked accessors.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * How an order was shipped: the courier, its number and the packages and quantity sent.
 */
public class OrderDeliveryInformation extends BaseEntity {

	private String id;
	private String orderId;
	private String expressCompany;
	private String expressPhone;
	/**
	 * Kept as a String, so leading zeros or letters in a tracking number survive.
	 */
	private String courierNumber;
	/**
	 * Counts are boxed Integer, so null means not entered; unboxing one in arithmetic throws
	 * NullPointerException, and nothing here checks them against each other or for negatives.
	 */
	private Integer totalQuantity;
	private Integer totalPackages;
	private Integer pingPackages;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}

	public String getExpressPhone() {
		return expressPhone;
	}

	public void setExpressPhone(String expressPhone) {
		this.expressPhone = expressPhone;
	}

	public String getCourierNumber() {
		return courierNumber;
	}

	public void setCourierNumber(String courierNumber) {
		this.courierNumber = courierNumber;
	}

	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public Integer getTotalPackages() {
		return totalPackages;
	}

	public void setTotalPackages(Integer totalPackages) {
		this.totalPackages = totalPackages;
	}

	public Integer getPingPackages() {
		return pingPackages;
	}

	public void setPingPackages(Integer pingPackages) {
		this.pingPackages = pingPackages;
	}
}
