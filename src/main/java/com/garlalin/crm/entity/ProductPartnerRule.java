/*
 * Holds one rule that ties a product to a partner and a supplier, with invalidDt as the date the
 * rule ends. It is a plain bean on top of BaseEntity, with getters and setters and no logic of its
 * own.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A product that is ruled out for a partner until the date it ends.
 */
public class ProductPartnerRule extends BaseEntity {

	private String id;
	private String productId;
	private String partnerId;
	private String supplierId;
	/**
	 * Null until set. No method here compares it with today's date.
	 */
	private Date invalidDt;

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

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Date getInvalidDt() {
		return invalidDt;
	}

	public void setInvalidDt(Date invalidDt) {
		this.invalidDt = invalidDt;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}
