/*
 * Holds an account relevance record: a relevance code and account, the organisation id and name, a
 * display name, a password and a system address. Every member is a field with a matching getter
 * and setter, with no derived values or cache lookups. Shared entity state comes from BaseEntity.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

public class AccountRelevance extends BaseEntity {
	private String id;
	private String relevanceCode;
	private String relevanceAccount;
	private String orgId;
	private String orgName;
	private String relevanceName;
	/**
	 * Kept as plain text as set; the getter returns it unchanged.
	 */
	private String password;
	private String sysUrl;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRelevanceCode() {
		return relevanceCode;
	}
	public void setRelevanceCode(String relevanceCode) {
		this.relevanceCode = relevanceCode;
	}
	public String getRelevanceAccount() {
		return relevanceAccount;
	}
	public void setRelevanceAccount(String relevanceAccount) {
		this.relevanceAccount = relevanceAccount;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getRelevanceName() {
		return relevanceName;
	}
	public void setRelevanceName(String relevanceName) {
		this.relevanceName = relevanceName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSysUrl() {
		return sysUrl;
	}
	public void setSysUrl(String sysUrl) {
		this.sysUrl = sysUrl;
	}

}
