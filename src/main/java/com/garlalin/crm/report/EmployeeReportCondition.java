/*
 * Holds employee report filter fields bound from a request. The name getters store nothing; each
 * call looks the current code up through Cache, so the names follow whatever code was last set.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.cache.Cache;

public class EmployeeReportCondition {
	private String partnerId;
	private String supplierId;
	private String contactName;
	private String bigAreaCode;
	private String areaCode;
	private String lose;
	private String roletype;
	private String postId;
	
	

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	/**
	 * Resolves bigAreaCode through Cache.getRegionsName on every call; getAreaName does the same
	 * for areaCode.
	 */
	public String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaCode());
	}
	
	public String getAreaName() {
		return Cache.getRegionsName(getAreaCode());
	}

	
	
	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getLose() {
		return lose;
	}

	public void setLose(String lose) {
		this.lose = lose;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public String getPostId() {
		return postId;
	}

	/**
	 * Resolves postId through Cache.getPositionName on every call.
	 */
	public String getPostName() {
		return Cache.getPositionName(getPostId());
	}
	
	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
