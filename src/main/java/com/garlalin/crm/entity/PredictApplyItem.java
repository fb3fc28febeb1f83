/*
 * Holds one forecast line: the applyerId, a productId, the predictMonth string, the quantity, and
 * the ids of the application, configuration and organisation it belongs to.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * One product's forecast quantity of a month in a forecast application.
 */
public class PredictApplyItem extends BaseEntity {

	private String id;
	private String productId;
	private String applyerId;
	/**
	 * A text month; callers decide its format.
	 */
	private String predictMonth;
	/**
	 * Boxed Double: null when unset, and no check rejects negative values.
	 */
	private Double quantity;
	/**
	 * applyId, configId and orgId are bare id strings; nothing here loads or checks the records
	 * they name.
	 */
	private String applyId;
	private String configId;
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

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getPredictMonth() {
		return predictMonth;
	}

	public void setPredictMonth(String predictMonth) {
		this.predictMonth = predictMonth;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
