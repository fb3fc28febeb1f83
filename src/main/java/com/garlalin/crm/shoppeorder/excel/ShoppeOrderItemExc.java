/*
 * Holds one shoppe order line for the Excel export: order, shop, applicant, contact and product
 * details with base price, quantity, money and a state name. Only setters are declared, so the
 * private fields can be read back only by code that reaches them by reflection.
 */
package com.garlalin.crm.shoppeorder.excel;

import java.util.Date;

/**
 * A shoppe order line, for the Excel export.
 */
public class ShoppeOrderItemExc {

	private String address;
	private String applyerName;
	/**
	 * Boxed numbers: a line with no base price, quantity or money keeps null in that field, not
	 * zero.
	 */
	private Double basePrice;
	private String contacts;
	private Double money;
	/**
	 * The order date is kept as text, so its format is whatever the caller puts in.
	 */
	private String orderDate;
	private String orderNo;
	private String phone;
	private String productName;
	private String productNo;
	private Double quantity;
	private String shopName;
	private String stateName;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public void setBasePrice(Double basePrice) {
		this.basePrice = basePrice;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
