/*
 * Holds one imported row: a product, a customer, a reached quantity, the deal date and an
 * organization id, with every value stored as given.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A reached quantity of a product for a customer on a day, as imported.
 */
public class TargetDataItem extends BaseEntity {

	private String id;
	private String productId;
	private String customerId;
	/**
	 * A Double wrapper, so a row without a quantity keeps null, and unboxing it throws
	 * NullPointerException.
	 */
	private Double quantity;
	/**
	 * dealDate is a mutable Date returned as the same object, so editing the returned value alters
	 * this row.
	 */
	private Date dealDate;
	private String orgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Date getDealDate() {
		return dealDate;
	}

	public void setDealDate(Date dealDate) {
		this.dealDate = dealDate;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
