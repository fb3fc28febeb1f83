/*
 * Holds the filter fields for searching allotments, and QyAllotService also fills it in as the
 * clash report from checkQyAllot. The display getters look up product, partner and region numbers
 * and names in Cache by the stored ids on every call, and nothing is kept between calls.
 */
package com.garlalin.crm.allot;

import com.garlalin.crm.cache.Cache;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class QyAllotCondition implements Serializable {
	private static final long serialVersionUID = 8587505705665306908L;
	public String allotName;
	
	
	/**
	 * 分配类型
	 *   applyer 经销商
	 *   area    区域
	 *   bigArea 大区
	 */
	public String allotType;
	
	
	public String userId;
	/**
	 * QyAllotService binds supplierId in the paged search without checking it first.
	 */
	public String supplierId;
	/**
	 * In the paged search these dates bound header start dates; in getProducts they bound
	 * application dates.
	 */
	public Date startDate;
	public Date endDate;
	public String applyerId;
	public String areaId;
	public String bigAreaId;
	public String channelId;
	public String productId;
	
	/**
	 * 0:已过期 1:生效中
	 */
	public String state;
	
	/**
	 * Each call goes to Cache, so a changed productId is reflected immediately.
	 */
	public String getProductNo(){
		return Cache.getProductNo(getProductId());
	}
	
	
	public String getProductName(){
		return Cache.getProductName(getProductId());
	}
	
	
	public String getApplyerNo(){
		return Cache.getPartnerNo(getApplyerId());
	}

	
	public String getApplyerName(){
		return Cache.getPartnerName(getApplyerId());
	}
	
	
	/**
	 * The big-area and area getters share the same region lookups but are fed different ids.
	 */
	public String getBigAreaCode(){
		return Cache.getRegionsCode(getBigAreaId());
	}
	
	public String getBigAreaName(){
		return Cache.getRegionsName(getBigAreaId());
	}
	
	public String getAreaCode(){
		return Cache.getRegionsCode(getAreaId());
	}
	
	
	public String getAreaName(){
		return Cache.getRegionsName(getAreaId());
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
	 * Gives an exclusive upper bound for queries: endDate moved one day later, so a "< this" test
	 * still covers the whole end day. Returns null when no end date is set.
	 */
	public Date getEndDateHQL() {
		if (StringUtils.isNotNull(getEndDate())) {
			return DateUtils.getDateAfter(getEndDate(), 1);			
		}
		return null;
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


	public String getChannelId() {
		return channelId;
	}


	public void setChannelId(String channelId) {
		this.channelId = channelId;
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


	public String getState() {
		return state;
	}


	public void setState(String state) {
		this.state = state;
	}


	public String getAllotType() {
		return allotType;
	}


	public void setAllotType(String allotType) {
		this.allotType = allotType;
	}
}
