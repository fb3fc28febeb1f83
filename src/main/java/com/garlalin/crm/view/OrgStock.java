/*
 * Records how much of one product an organisation has available in one named sub-inventory; the
 * fields are only set and read through accessors.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * The stock of an organisation by product and sub-inventory.
 */
public class OrgStock implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * A boxed Double that is null until set, so arithmetic on it needs a null check first.
	 */
	private Double availableQty;
	private String productId;
	/**
	 * The sub-inventory is held by its name, not by an id.
	 */
	private String subinvName;
	private String orgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getAvailableQty() {
		return availableQty;
	}

	public void setAvailableQty(Double availableQty) {
		this.availableQty = availableQty;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSubinvName() {
		return subinvName;
	}

	public void setSubinvName(String subinvName) {
		this.subinvName = subinvName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
