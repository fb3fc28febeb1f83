/*
 * Holds one adjustment row keyed by productId, month, adjust type, organisation and configuration
 * ids, with its quantity; it has PredictAdjustPartner's fields minus partnerId and partnerNo.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * An adjusted monthly forecast quantity of a product over all customers.
 */
public class PredictAdjustTotal extends BaseEntity {

	private String id;
	private String productId;
	/**
	 * A String, so month format and ordering are up to callers.
	 */
	private String month;
	private String adjustType;
	/**
	 * Not computed from PredictAdjustPartner rows here; it is stored exactly as set and may be
	 * null.
	 */
	private Double quantity;
	private String orgId;
	private String configId;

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

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getAdjustType() {
		return adjustType;
	}

	public void setAdjustType(String adjustType) {
		this.adjustType = adjustType;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}
}
