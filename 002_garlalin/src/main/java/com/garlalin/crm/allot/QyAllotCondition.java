/*
 * Carries the filter values for the allotment list page, which the controller fills from request
 * parameters and then overwrites with the caller's supplier and user ids. Product and applyer
 * number/name getters look the stored ids up in Cache on each call. getEndDateHQL gives the query
 * a shifted end date, or null when no end date is set.
 */
package com.garlalin.crm.allot;

import com.garlalin.crm.cache.Cache;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

public class QyAllotCondition {
	
	public String allotName;
	public String userId;
	public String supplierId;
	public Date startDate;
	public Date endDate;
	public String applyerId;
	public String productId;
	
	/**
	 * Each of these four getters looks up Cache by the current id on every call and stores
	 * nothing, so the result follows the latest setProductId or setApplyerId.
	 */
	public String getProductNo() {
		return Cache.getProductNo(getProductId());
	}
	public String getProductName() {
		return Cache.getProductName(getProductId());
	}
	public String getApplyerNo() {
		return Cache.getPartnerNo(getApplyerId());
	}
	public String getApplyerName() {
		return Cache.getPartnerName(getApplyerId());
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	
	/**
	 * Returns DateUtils.getDateAfter(endDate, 1) when StringUtils.isNotNull accepts the end date,
	 * and null otherwise, so a blank end date adds no upper bound.
	 */
	public Date getEndDateHQL() {
		if(StringUtils.isNotNull(getEndDate())) {
			return DateUtils.getDateAfter(getEndDate(), 1);
		} else {
			return null;
		}
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAllotName() {
		return allotName;
	}
	public void setAllotName(String allotName) {
		this.allotName = allotName;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

}
