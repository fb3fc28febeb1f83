/*
 * Carries the search filters bound from request parameters for warning listings, plus the
 * logged-in employee that WarningService.getList needs for its region lookup. The five leading
 * fields are package-private, so WarningService can read them directly, and the name getters
 * resolve codes through Cache.
 */
package com.garlalin.crm.warning;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;

public class WarningCondition {
	/**
	 * Package-private so same-package code such as getMyList can read it without the getter.
	 */
	String 		isUse;
	String 		expireDate;
	String 		partnerId;
	String 		customerId;
	String 		customerCode;
	
	private Employee	em;//--当前登录人员
	private String 		areaId;//--区域
	private String 		bigAreaCode;//--大区
	
	public Employee getEm() {
		return em;
	}
	public void setEm(Employee em) {
		this.em = em;
	}
	
	/**
	 * Looks the name up in Cache on each call, so it follows the current bigAreaCode.
	 */
	public String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaCode());
	}
	public String getAreaName() {
		return Cache.getRegionsName(getAreaId());
	}	
	public String getBigAreaCode() {
		return bigAreaCode;
	}
	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getCustomerCode() {
		return customerCode;
	}
	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getIsUse() {
		return isUse;
	}
	public void setIsUse(String isUse) {
		this.isUse = isUse;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	
}
