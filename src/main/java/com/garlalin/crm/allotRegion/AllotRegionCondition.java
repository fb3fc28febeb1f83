/*
 * Carries the filters of the region allotment list (allotment id and name, customer, area and big
 * area, product, state and a date range) plus page number and size. It does not extend
 * BaseCondition, so it repeats the pageno default itself. getEndDateHQL turns endDate into an
 * exclusive upper bound.
 */
package com.garlalin.crm.allotRegion;

import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Query of the quantified allotments shared out by region.
 */
public class AllotRegionCondition {

	private String allotId;
	private String allotName;
	private String applyerId;
	private String areaId;
	private String bigAreaId;
	private Integer pageno;
	private String productId;
	private Integer rowsize;
	private Date startDate;
	private String state;
	private Date endDate;

	public String getAllotId() {
		return allotId;
	}

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public String getAllotName() {
		return allotName;
	}

	public void setAllotName(String allotName) {
		this.allotName = allotName;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	/** The day after endDate, for a "before" bound that keeps the whole last day. */
	public Date getEndDateHQL() {
		// For an endDate of 31 March this gives 1 April, so a "before 1 April" test keeps rows
		// from any time on 31 March; a null endDate stays null.
		return endDate == null ? null : DateUtils.getDateAfter(endDate, 1);
	}

	/** The page number, 1 when none is given. */
	public Integer getPageno() {
		// A missing page number reads as 1, so the first page shows; 0 or a negative number passes
		// through unchanged.
		return pageno == null ? 1 : pageno;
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
		// rowsize has no default here and may be null, unlike pageno.
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
