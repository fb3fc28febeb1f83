/*
 * Carries the filter values and paging settings for a query over allotment rows, as a plain bean
 * filled by request binding; only the two paging getters add behaviour, supplying defaults when
 * nothing was bound.
 */
package com.garlalin.crm.allot;

import com.garlalin.util.Constant;

public class QyAllotRowCondition {
	private String id;

	private Integer pageno; // 页码
	private Integer rowsize; // 每页记录数

	private String applyerId;
	
	private String productId;
	
	private String supplierId;
	
	private String userId;
	
	private String bigAreaName;
	
	private String areaName;
	
	private String jishuang;
	
	private String residueNumber;
	
	
	public String getBigAreaName() {
		return bigAreaName;
	}

	public void setBigAreaName(String bigAreaName) {
		this.bigAreaName = bigAreaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getJishuang() {
		return jishuang;
	}

	public void setJishuang(String jishuang) {
		this.jishuang = jishuang;
	}

	public String getResidueNumber() {
		return residueNumber;
	}

	public void setResidueNumber(String residueNumber) {
		this.residueNumber = residueNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Falls back to page 1 when no page number was bound and stores that default in the field, so
	 * after the first read the value is no longer null.
	 */
	public Integer getPageno() {
		if (pageno == null) {
			pageno = 1;
		}
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	/**
	 * Same lazy default as the page number, using Constant.DEFAULT_ROWS; a null passed to the
	 * setter is replaced again on the next read.
	 */
	public Integer getRowsize() {
		if (rowsize == null) {
			rowsize = Constant.DEFAULT_ROWS;
		}
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
