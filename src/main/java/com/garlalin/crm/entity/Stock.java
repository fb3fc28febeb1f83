/*
 * Holds a quantity for one storage, partner and product combination, built either in one step by
 * the five-argument constructor or empty and filled through setters.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A partner's stock of a product in a storage.
 */
public class Stock extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String partnerId;
	private String productId;
	private Double quantity;
	private String storageId;

	/**
	 * Declaring the other constructor removes Java's implicit no-argument one, so this empty one
	 * is what allows creating a Stock and filling it later.
	 */
	public Stock() {
	}

	/**
	 * Arguments run id, storageId, partnerId, productId, quantity, which differs from the field
	 * order; swapping the three string ids still compiles.
	 */
	public Stock(String id, String storageId, String partnerId, String productId, Double quantity) {
		this.id = id;
		this.storageId = storageId;
		this.partnerId = partnerId;
		this.productId = productId;
		this.quantity = quantity;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
}
