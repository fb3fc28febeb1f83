/*
 * Carries a stock adjustment header and its detail lines, with display helpers that turn stored
 * ids and codes into names. Partner and adjustment-type names come from the Cache when the getter
 * runs, so they reflect whatever the cache holds at that moment, while the state label is mapped
 * locally.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdjustStock extends BaseEntity{

	private String id;
	private String partnerId;
	private String storageId;
	private String  adjustNumber;
	private String  remark;
	private String  adjustType;
	private String  filePath;
	private String  fileName;
	private String  state;
	private List<AdjustStockDetails> adjustStockDetailss = new ArrayList<AdjustStockDetails>();
	String delIds;
	public String getDelIds() {
		return delIds;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public String getPartnerName() {
		return Cache.getPartnerName(this.getPartnerId());
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getStorageId() {
		return storageId;
	}
	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
	public String getAdjustNumber() {
		return adjustNumber;
	}
	public void setAdjustNumber(String adjustNumber) {
		this.adjustNumber = adjustNumber;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getAdjustType() {
		return adjustType;
	}
	/**
	 * Looks up the type code in the dictionary group TCBJ_MISC_ORDER_TYPE.
	 */
	public String getAdjustName() {
		return Cache.getItemName("TCBJ_MISC_ORDER_TYPE", this.getAdjustType());
	}
	public void setAdjustType(String adjustType) {
		this.adjustType = adjustType;
	}
	public String getState() {
		return state;
	}
	/**
	 * Maps state "0" to 新增 and "1" to 已确认帐务; any other value, including null, stays 未知. Comparing
	 * from the literal side keeps a null state from throwing.
	 */
	public String getStateName() {
		String name ="未知";
		if ("0".equals(this.getState())) {
			name = "新增";
		} else if ("1".equals(this.getState())){
			name = "已确认帐务";
		} 
		return name;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Restores an empty list if setAdjustStockDetailss(null) was called, so callers can iterate or
	 * add without a null check.
	 */
	public List<AdjustStockDetails> getAdjustStockDetailss() {
		if (adjustStockDetailss== null) {
			adjustStockDetailss = new ArrayList<AdjustStockDetails>();
		}
		return adjustStockDetailss;
	}
	public void setAdjustStockDetailss(List<AdjustStockDetails> adjustStockDetailss) {
		this.adjustStockDetailss = adjustStockDetailss;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
