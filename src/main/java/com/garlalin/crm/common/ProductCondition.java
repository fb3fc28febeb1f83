package com.garlalin.crm.common;

/**
 * Condition of the product picker: the partner and the products whose name contains name.
 */
public class ProductCondition {

	/**
	 * Both fields stay null unless they are bound or set by the caller.
	 */
	private String partnerId;
	private String name;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
