/*
 * Holds one contact person of a partner as a plain bean on top of the audit and row stamps
 * inherited from BaseEntity. Codes are kept as stored, and two derived getters turn them into
 * display text on each call by asking Cache. A name therefore always follows the current id and
 * code, with no field to refresh.
 */
package com.garlalin.crm.entity.base;

import com.garlalin.crm.cache.Cache;

import java.util.Date;

/**
 * Base of a partner's contact person (the employees of a partner): its partner, login, role
 * (CONTACT_TYPE), ways to reach it and the Siebel contact it mirrors.
 */
public class BasePartnerContact extends BaseEntity {

	private String id;
	private String partnerId;
	private String siebelId;
	private String login;
	/**
	 * contactName is separate from the inherited name, so setting one leaves the other as it was.
	 */
	private String contactName;
	/**
	 * Holds the code that getDutyTypeName looks up in the CONTACT_TYPE list, not the display text.
	 */
	private String dutyTypeCode;
	private String tel;
	private String mobile;
	private String fax;
	private String qq;
	private String email;
	private String address;
	private String zip;
	/**
	 * Kept as a String flag rather than a boolean, so it can be null and must be compared as text.
	 */
	private String isContact;
	private Date startDate;
	private Date endDate;

	/**
	 * Looks the partner up by partnerId, so the result changes as soon as setPartnerId is called;
	 * no name is stored here.
	 */
	public String getPartnerName() {
		return Cache.getPartnerName(getPartnerId());
	}

	public String getDutyTypeName() {
		return Cache.getItemName("CONTACT_TYPE", getDutyTypeCode());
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

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSiebelId() {
		return siebelId;
	}

	public void setSiebelId(String siebelId) {
		this.siebelId = siebelId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getDutyTypeCode() {
		return dutyTypeCode;
	}

	public void setDutyTypeCode(String dutyTypeCode) {
		this.dutyTypeCode = dutyTypeCode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getIsContact() {
		return isContact;
	}

	public void setIsContact(String isContact) {
		this.isContact = isContact;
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

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
