/*
 * Holds one partner-to-product row: the partner's id and number, the product and supplier ids, a
 * display flag and an end date, with plain accessors that store values as given.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A product that a partner may order, with its display flag and the date it ends.
 */
public class PartnerProductREL extends BaseEntity {

	private String id;
	/**
	 * A Date kept by reference; null means no end date is stored, and nothing here compares it to
	 * the current date.
	 */
	private Date invalidDt;
	/**
	 * A String, not a boolean, so tests must compare its value with equals rather than ==.
	 */
	private String isDisplay;
	private String partnerId;
	private String productId;
	private String supplierId;
	private String partnerNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getInvalidDt() {
		return invalidDt;
	}

	public void setInvalidDt(Date invalidDt) {
		this.invalidDt = invalidDt;
	}

	public String getIsDisplay() {
		return isDisplay;
	}

	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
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

	public String getPartnerNo() {
		return partnerNo;
	}

	public void setPartnerNo(String partnerNo) {
		this.partnerNo = partnerNo;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}
