/*
 * Holds the filters of a partner product query: a page size, partner and product ids, and partner
 * and product names.
 */
package com.garlalin.crm.operationtool;

/**
 * Query of the products of partners.
 */
public class PartnerProductCondition {

	/**
	 * pageSize is an Integer and stays null when no size is given.
	 */
	private Integer pageSize;
	private String partnerId;
	private String productId;
	/**
	 * partnerName and productName have only setters, so they can be bound but are not visible to
	 * property readers of this class.
	 */
	private String partnerName;
	private String productName;

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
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

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
