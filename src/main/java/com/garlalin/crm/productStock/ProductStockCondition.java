/*
 * Holds the filters of a product stock or scan order query as plain properties, with no checks or
 * defaults.
 */
package com.garlalin.crm.productStock;

import java.util.Date;

/**
 * Query of product stock and of the scan orders that change it.
 */
public class ProductStockCondition {

	private String productId;
	private String storagePlace;
	/**
	 * dt keeps the Date reference as set, and getDt returns that same object.
	 */
	private Date dt;
	private String name;
	/**
	 * newExchangeOrder has a setter but no getter, so it can be bound from a request but not read
	 * back as a property.
	 */
	private String newExchangeOrder;
	private String no;
	private String orderId;
	/**
	 * quantity is a Double, so null means no quantity was given, which differs from 0.
	 */
	private Double quantity;
	private String source;
	private String state;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getStoragePlace() {
		return storagePlace;
	}

	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewExchangeOrder(String newExchangeOrder) {
		this.newExchangeOrder = newExchangeOrder;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
