package com.garlalin.crm.productStock;

import java.util.Date;

/**
 * Query of product stock and of the scan orders that change it.
 */
public class ProductStockCondition {

	private String productId;
	private String storagePlace;
	private Date dt;
	private String name;
	private String newExchangeOrder;
	private String no;
	private String orderId;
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

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewExchangeOrder(String newExchangeOrder) {
		this.newExchangeOrder = newExchangeOrder;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setState(String state) {
		this.state = state;
	}
}
