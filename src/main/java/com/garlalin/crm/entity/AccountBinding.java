/*
 * Carries one account binding record: the person and partner it belongs to, the related account
 * and its organisation, display names, password, a system address and a login icon. Nearly every
 * member is a plain field with a getter and setter. The one derived value, the partner name, is
 * looked up in the shared Cache from the stored partner id on every call. Jackson ignores unknown
 * JSON fields when it reads this type.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

/**
 * Unknown JSON properties are skipped during deserialisation, so extra fields in an incoming
 * payload do not cause a binding error.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AccountBinding extends BaseEntity{

	private String id;
	private String relevanceGroup;
	private String personId;
	private String relevanceAccount;
	private String partnerId;
	private String orgId;
	private String orgName;
	private String relevanceName;
	private String mainAccountName;
	/**
	 * Stored and returned exactly as set; no hashing or masking happens in this class.
	 */
	private String password;
	private String sysUrl;
	private String sysLoginIcon; // 登录图标
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRelevanceGroup() {
		return relevanceGroup;
	}
	public void setRelevanceGroup(String relevanceGroup) {
		this.relevanceGroup = relevanceGroup;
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
	public String getMainAccountName() {
		return mainAccountName;
	}
	public void setMainAccountName(String mainAccountName) {
		this.mainAccountName = mainAccountName;
	}
	public String getSysLoginIcon() {
		return sysLoginIcon;
	}
	public void setSysLoginIcon(String sysLoginIcon) {
		this.sysLoginIcon = sysLoginIcon;
	}
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	 /**
	  * No field backs this value. Each call resolves the current partnerId through Cache, so the
	  * name follows later setPartnerId calls and shows whatever the cache holds at that moment.
	  * Jackson also calls it as a getter when it writes this object to JSON.
	  */
	 public String getPartnerName() {
		return Cache.getPartnerName(getPartnerId());
	 }
	
}
