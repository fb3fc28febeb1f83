/*
 * Stores a partner id and a product id as query values for safety stock; both are plain strings,
 * null until set.
 */
package com.garlalin.crm.safetystockpartner;

/**
 * Query of the partners' safety stock.
 */
public class safetyStockPartnerCondition {

	private String partnerId;
	private String productId;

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
}
