/*
 * Holds one contact person of a shop as a bean over BaseEntity's stamps, tied to its shop by
 * shopId. Its role is stored as a code and turned into text on each call through the CONTACT_TYPE
 * list. The partner contact uses the same list, so both kinds of contact share role codes.
 */
package com.garlalin.crm.entity.base;

import com.garlalin.crm.cache.Cache;

import java.util.Date;

/**
 * Base of a shop's contact person: the shop it belongs to, the Siebel contact it mirrors, its
 * role (CONTACT_TYPE) and ways to reach it.
 */
public class BaseShopContacts extends BaseEntity {

	private String id;
	private String shopId;
	private String siebelContactsId;
	/**
	 * contactsName is separate from the inherited name; setting one leaves the other unchanged.
	 */
	private String contactsName;
	/**
	 * Holds the code, not the text; getDutyTypeName reads it on each call, so a changed code shows
	 * at once.
	 */
	private String dutyType;
	private String mobilePhone;
	private String officePhone;
	private String fax;
	private String qq;
	private String email;
	private String address;
	private String zipCode;
	/**
	 * A String flag, not a boolean, so it can be null and is compared as text.
	 */
	private String isContact;
	/**
	 * startDate and endDate are plain Date fields, set only through their setters and null until
	 * then.
	 */
	private Date startDate;
	private Date endDate;

	public String getDutyTypeName() {
		return Cache.getItemName("CONTACT_TYPE", getDutyType());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getSiebelContactsId() {
		return siebelContactsId;
	}

	public void setSiebelContactsId(String siebelContactsId) {
		this.siebelContactsId = siebelContactsId;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getDutyType() {
		return dutyType;
	}

	public void setDutyType(String dutyType) {
		this.dutyType = dutyType;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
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

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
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
