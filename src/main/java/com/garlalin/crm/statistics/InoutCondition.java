/*
 * Adds stock movement filters to those of BaseCondition: partner, product, product number, batch,
 * type and order ids, and a start and end date. It stores them as given and does not check that
 * the start lies before the end.
 */
package com.garlalin.crm.statistics;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * Condition of the stock movements list: the organization, product, batch, business type,
 * receipt and the dates between which the movement happened.
 */
public class InoutCondition extends BaseCondition {

	private String partnerId;
	private String productId;
	/**
	 * Kept apart from productId; nothing here checks that the two name the same product.
	 */
	private String productNo;
	private String productBatchId;
	private String type;
	private String orderId;
	/**
	 * The getters return the stored Date instances themselves; a caller that changes one alters
	 * the range this condition holds.
	 */
	private Date startDate;
	private Date endDate;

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

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductBatchId() {
		return productBatchId;
	}

	public void setProductBatchId(String productBatchId) {
		this.productBatchId = productBatchId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
