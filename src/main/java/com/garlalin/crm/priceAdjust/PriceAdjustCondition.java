/*
 * Holds the filters of a price adjustment query as plain properties, with one derived read-only
 * value from getEndDateHQL for the upper date bound. Price-like filters are kept as strings and
 * not parsed here.
 */
package com.garlalin.crm.priceAdjust;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Query of price adjustments.
 */
public class PriceAdjustCondition {

	private String adjustmentName;
	private String applyerId;
	/**
	 * disCount, markUp and price are Strings, so an empty or non-numeric value is stored without
	 * error.
	 */
	private String disCount;
	private Employee em;
	/**
	 * isUse is a String; no set of allowed values is enforced here.
	 */
	private String isUse;
	private String markUp;
	private String price;
	private String productId;
	private String remark;
	private Date startDate;
	private String supplierId;
	private String userId;
	/**
	 * endDate is read by both getEndDate and getEndDateHQL, so setting it changes both results.
	 */
	private Date endDate;

	public String getAdjustmentName() {
		return adjustmentName;
	}

	public void setAdjustmentName(String adjustmentName) {
		this.adjustmentName = adjustmentName;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getDisCount() {
		return disCount;
	}

	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	/** The day after endDate, for a "before" bound that keeps the whole last day. */
	public Date getEndDateHQL() {
		// A null endDate returns null without calling getDateAfter, so an open end stays open.
		// With no field or setter of its own, the value is recomputed on every call and always
		// follows the current endDate.
		return endDate == null ? null : DateUtils.getDateAfter(endDate, 1);
	}

	public String getIsUse() {
		return isUse;
	}

	public void setIsUse(String isUse) {
		this.isUse = isUse;
	}

	public String getMarkUp() {
		return markUp;
	}

	public void setMarkUp(String markUp) {
		this.markUp = markUp;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
