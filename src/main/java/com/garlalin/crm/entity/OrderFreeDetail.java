/*
 * Records, per order and product, the free amount a line earns and how it splits between the
 * customer's own part (monomerAmount) and the public pool part, as a serializable bean on
 * BaseEntity.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * The free amount that one order line earns, split between the customer's own balance and the public pool.
 */
public class OrderFreeDetail extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Nothing here makes amount equal monomerAmount plus publicPoolAmount; any such split is
	 * worked out by callers, and as Doubles the parts may differ from the total by rounding error.
	 */
	private Double amount;
	private Double monomerAmount;
	private Double publicPoolAmount;
	/**
	 * A Double, so fractional quantities are possible; null means unset.
	 */
	private Double quantity;
	private String orderId;
	private String orgId;
	private String productId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getMonomerAmount() {
		return monomerAmount;
	}

	public void setMonomerAmount(Double monomerAmount) {
		this.monomerAmount = monomerAmount;
	}

	public Double getPublicPoolAmount() {
		return publicPoolAmount;
	}

	public void setPublicPoolAmount(Double publicPoolAmount) {
		this.publicPoolAmount = publicPoolAmount;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
