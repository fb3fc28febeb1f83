/*
 * Binds request parameters or a JSON body for target queries and batch edits. It carries filters
 * (partner, applyer, channel, area, big area, year, type), paging values and, for batch posts, the
 * edited rows plus the ids to delete. The name getters are derived rather than stored: each looks
 * up a display name in Cache from its matching code field on every call.
 */
package com.garlalin.crm.targetdata;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.TargetData;

import java.util.List;

public class TargetDataCondition {

	/**
	 * The controller overwrites this and partnerId with the current employee's values before any
	 * query, so client-sent values are not used.
	 */
	private String userId;
	/**
	 * Passed unchanged to service.update together with the edited rows.
	 */
	private String delIds;
	private String partnerId;
	private String applyerId;
	private String saleChannelTypeCode;
	private String areaCode;
	private String bigAreaCode;
	private Long year;
	private String type;
	/**
	 * Filled only from the JSON body of the batch-edit POST.
	 */
	private List<TargetData> targetData;
	private Integer pageno;
	private Integer rowsize;

	/**
	 * Resolved through Cache on every call, so the name follows whatever code is currently set.
	 */
	public String getSaleChannelTypeName() {
		return Cache.getChannelTypeName(getSaleChannelTypeCode());
	}

	public String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaCode());
	}

	public String getAreaName() {
		return Cache.getRegionsName(getAreaCode());
	}

	public String getApplyerName() {
		return Cache.getApplyerName(getApplyerId());
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSaleChannelTypeCode() {
		return saleChannelTypeCode;
	}

	public void setSaleChannelTypeCode(String saleChannelTypeCode) {
		this.saleChannelTypeCode = saleChannelTypeCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<TargetData> getTargetData() {
		return targetData;
	}

	public void setTargetData(List<TargetData> targetData) {
		this.targetData = targetData;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

}
