/*
 * Holds the product group query filters and the page number as plain properties.
 */
package com.garlalin.crm.productGroup;

/**
 * Query of product groups.
 */
public class ProductGroupCondition {

	private String code;
	private String name;
	private String orgId;
	/**
	 * pageno is an Integer and stays null when no page is given; there is no row size field here.
	 */
	private Integer pageno;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}
}
