/*
 * Holds a price adjustment line query: applyer, product and line ids, the acting Employee, and
 * paging values.
 */
package com.garlalin.crm.priceAdjust;

import com.garlalin.crm.view.Employee;

/**
 * Query of price adjustment lines.
 */
public class PrAdjdetailCondition {

	private String applyerId;
	/**
	 * em holds an Employee reference, and getEm returns that same object.
	 */
	private Employee em;
	private String id;
	/**
	 * pageno and rowsize are Integer, so unset paging stays null rather than 0.
	 */
	private Integer pageno;
	private String productId;
	private Integer rowsize;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}
}
